package com.gardadex.bodyfatscale.activity;

import android.content.DialogInterface;

/**
 * Stateless click listener calling a static MainActivity handler; it keeps no activity reference.
 */
final class MainActivityLambda1 implements DialogInterface.OnClickListener {
    public MainActivityLambda1() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_43436(dialogInterface, i);
    }
}
