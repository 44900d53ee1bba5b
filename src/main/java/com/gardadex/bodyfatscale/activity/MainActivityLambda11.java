package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer routing a stream failure to one MainActivity handler; input must be a Throwable.
 */
final class MainActivityLambda11 implements Consumer {
    private final Object activity;

    public MainActivityLambda11(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_16897((Throwable) obj);
    }
}
