package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer sending stream failures to a separate MainActivity handler; the item must be a
 * Throwable.
 */
final class MainActivityLambda16 implements Consumer {
    private final Object activity;

    public MainActivityLambda16(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_15996((Throwable) obj);
    }
}
