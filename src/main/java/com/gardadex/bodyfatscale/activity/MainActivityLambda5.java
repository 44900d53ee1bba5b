package com.gardadex.bodyfatscale.activity;

import android.content.DialogInterface;

/**
 * Click listener for another MainActivity dialog; each listener reaches its own instance handler.
 */
final class MainActivityLambda5 implements DialogInterface.OnClickListener {
    private final Object activity;

    public MainActivityLambda5(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_43366(dialogInterface, i);
    }
}
