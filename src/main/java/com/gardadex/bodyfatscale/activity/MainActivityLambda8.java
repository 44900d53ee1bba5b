package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.VersionInfo;

import io.reactivex.functions.Consumer;

/**
 * Success consumer passing each VersionInfo to MainActivity; other item types fail the cast in
 * accept.
 */
final class MainActivityLambda8 implements Consumer {
    private final Object activity;

    public MainActivityLambda8(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_40764((VersionInfo) obj);
    }
}
