package com.gardadex.bodyfatscale.activity;

import android.content.DialogInterface;

/**
 * Dismiss listener forwarding the closed dialog to MyDeviceActivity; activity must be a
 * MyDeviceActivity or onDismiss throws.
 */
final class MyDeviceActivityLambda implements DialogInterface.OnDismissListener {
    private final Object activity;

    public MyDeviceActivityLambda(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ((MyDeviceActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MyDeviceActivity_7898(dialogInterface);
    }
}
