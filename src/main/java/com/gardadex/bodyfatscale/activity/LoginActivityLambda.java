package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.LoginInfo;

import io.reactivex.functions.Consumer;

/**
 * Success consumer handing each LoginInfo to LoginActivity; any other item type throws
 * ClassCastException.
 */
final class LoginActivityLambda implements Consumer {
    private final Object activity;

    public LoginActivityLambda(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((LoginActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_LoginActivity_6792((LoginInfo) obj);
    }
}
