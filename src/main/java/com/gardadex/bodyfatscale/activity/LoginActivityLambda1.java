package com.gardadex.bodyfatscale.activity;

import io.reactivex.functions.Consumer;

/**
 * Error consumer sending stream failures to LoginActivity; input must be a Throwable.
 */
final class LoginActivityLambda1 implements Consumer {
    private final Object activity;

    public LoginActivityLambda1(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((LoginActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_LoginActivity_6914((Throwable) obj);
    }
}
