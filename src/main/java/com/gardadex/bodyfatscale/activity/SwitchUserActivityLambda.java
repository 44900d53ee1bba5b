package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.ResponseInfo;

import io.reactivex.functions.Consumer;

/**
 * Success consumer passing each ResponseInfo to SwitchUserActivity; a non-ResponseInfo item throws
 * ClassCastException.
 */
final class SwitchUserActivityLambda implements Consumer {
    private final Object activity;

    public SwitchUserActivityLambda(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((SwitchUserActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_SwitchUserActivity_7402((ResponseInfo) obj);
    }
}
