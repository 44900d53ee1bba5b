package com.gardadex.bodyfatscale.activity;

import android.content.DialogInterface;

/**
 * Dialog click listener passing the dialog and button index to SearchDeviceActivity, tied to one
 * activity instance.
 */
final class SearchDeviceActivityLambda1 implements DialogInterface.OnClickListener {
    private final Object activity;

    public SearchDeviceActivityLambda1(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ((SearchDeviceActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_SearchDeviceActivity_11510(dialogInterface, i);
    }
}
