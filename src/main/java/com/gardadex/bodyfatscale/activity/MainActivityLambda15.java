package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer forwarding a Throwable to yet another MainActivity failure handler.
 */
final class MainActivityLambda15 implements Consumer {
    private final Object activity;

    public MainActivityLambda15(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_43926((Throwable) obj);
    }
}
