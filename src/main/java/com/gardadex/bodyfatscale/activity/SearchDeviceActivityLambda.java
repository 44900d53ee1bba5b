package com.gardadex.bodyfatscale.activity;

import android.content.DialogInterface;

/**
 * Stateless click listener that calls a static SearchDeviceActivity method, so it holds no
 * activity reference.
 */
final class SearchDeviceActivityLambda implements DialogInterface.OnClickListener {
    public SearchDeviceActivityLambda() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SearchDeviceActivity._lambda$_com_gardadex_bodyfatscale_activity_SearchDeviceActivity_11598(dialogInterface, i);
    }
}
