package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer forwarding a Throwable to a separate SwitchUserActivity failure handler.
 */
final class SwitchUserActivityLambda3 implements Consumer {
    private final Object activity;

    public SwitchUserActivityLambda3(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((SwitchUserActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_SwitchUserActivity_8279((Throwable) obj);
    }
}
