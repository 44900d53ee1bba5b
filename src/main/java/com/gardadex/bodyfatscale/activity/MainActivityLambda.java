package com.gardadex.bodyfatscale.activity;

import android.content.DialogInterface;

/**
 * Stateless click listener that calls a static MainActivity method and captures nothing.
 */
final class MainActivityLambda implements DialogInterface.OnClickListener {
    public MainActivityLambda() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_41849(dialogInterface, i);
    }
}
