package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.LoginStatusInfo;

import io.reactivex.functions.Consumer;

/**
 * Success consumer passing each LoginStatusInfo to InitActivity; other item types fail the cast.
 */
final class InitActivityLambda implements Consumer {
    private final Object activity;

    public InitActivityLambda(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((InitActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_InitActivity_3693((LoginStatusInfo) obj);
    }
}
