package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer for one SwitchUserActivity stream; its handler differs from those of Lambda3 and
 * Lambda4.
 */
final class SwitchUserActivityLambda1 implements Consumer {
    private final Object activity;

    public SwitchUserActivityLambda1(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((SwitchUserActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_SwitchUserActivity_7439((Throwable) obj);
    }
}
