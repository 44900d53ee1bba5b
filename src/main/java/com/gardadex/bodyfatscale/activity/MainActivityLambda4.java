package com.gardadex.bodyfatscale.activity;

import android.content.DialogInterface;

/**
 * Dialog click listener forwarding the dialog and button index to a MainActivity instance handler.
 */
final class MainActivityLambda4 implements DialogInterface.OnClickListener {
    private final Object activity;

    public MainActivityLambda4(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_41931(dialogInterface, i);
    }
}
