package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.ResponseInfo;

import io.reactivex.functions.Consumer;

/**
 * Success consumer passing each ResponseInfo to MainActivity; a different item type fails the
 * cast.
 */
final class MainActivityLambda14 implements Consumer {
    private final Object activity;

    public MainActivityLambda14(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_43893((ResponseInfo) obj);
    }
}
