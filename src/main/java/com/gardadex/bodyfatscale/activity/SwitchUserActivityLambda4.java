package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer for another SwitchUserActivity stream; each error consumer targets its own
 * handler.
 */
final class SwitchUserActivityLambda4 implements Consumer {
    private final Object activity;

    public SwitchUserActivityLambda4(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((SwitchUserActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_SwitchUserActivity_5860((Throwable) obj);
    }
}
