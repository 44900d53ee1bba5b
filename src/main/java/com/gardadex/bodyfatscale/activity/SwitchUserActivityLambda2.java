package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.UserListInfo;

import io.reactivex.functions.Consumer;

/**
 * Success consumer passing each UserListInfo to SwitchUserActivity; other item types fail the cast
 * in accept.
 */
final class SwitchUserActivityLambda2 implements Consumer {
    private final Object activity;

    public SwitchUserActivityLambda2(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((SwitchUserActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_SwitchUserActivity_8005((UserListInfo) obj);
    }
}
