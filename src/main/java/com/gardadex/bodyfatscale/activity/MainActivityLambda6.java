package com.gardadex.bodyfatscale.activity;

import android.content.DialogInterface;

/**
 * Dialog click listener tied to one MainActivity instance; it passes the dialog and which-button
 * unchanged.
 */
final class MainActivityLambda6 implements DialogInterface.OnClickListener {
    private final Object activity;

    public MainActivityLambda6(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_50819(dialogInterface, i);
    }
}
