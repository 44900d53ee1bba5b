package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer that forwards a Throwable from the stream to MeasureDetailActivity; non-Throwable
 * input fails the cast.
 */
final class MeasureDetailActivityLambda1 implements Consumer {
    private final Object activity;

    public MeasureDetailActivityLambda1(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MeasureDetailActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MeasureDetailActivity_16444((Throwable) obj);
    }
}
