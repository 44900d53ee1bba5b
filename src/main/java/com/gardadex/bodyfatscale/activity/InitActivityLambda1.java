package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer routing stream failures to InitActivity; the item must be a Throwable.
 */
final class InitActivityLambda1 implements Consumer {
    private final Object activity;

    public InitActivityLambda1(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((InitActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_InitActivity_4351((Throwable) obj);
    }
}
