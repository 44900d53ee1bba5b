package com.gardadex.bodyfatscale.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Stateless key listener; it returns the static MainActivity handler's result, where true marks
 * the key as consumed.
 */
final class MainActivityLambda3 implements DialogInterface.OnKeyListener {
    public MainActivityLambda3() {
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return MainActivity._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_42049(dialogInterface, i, keyEvent);
    }
}
