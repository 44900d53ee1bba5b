package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer forwarding stream failures to a MainActivity handler; input must be a Throwable.
 */
final class MainActivityLambda9 implements Consumer {
    private final Object activity;

    public MainActivityLambda9(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_41414((Throwable) obj);
    }
}
