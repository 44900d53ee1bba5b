package com.gardadex.bodyfatscale.activity;

import android.content.DialogInterface;

/**
 * Stateless click listener delegating to a static MainActivity method; it holds no instance.
 */
final class MainActivityLambda2 implements DialogInterface.OnClickListener {
    public MainActivityLambda2() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_50907(dialogInterface, i);
    }
}
