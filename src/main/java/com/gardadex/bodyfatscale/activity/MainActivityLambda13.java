package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer for a different MainActivity stream; each error consumer reaches its own handler.
 */
final class MainActivityLambda13 implements Consumer {
    private final Object activity;

    public MainActivityLambda13(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_28928((Throwable) obj);
    }
}
