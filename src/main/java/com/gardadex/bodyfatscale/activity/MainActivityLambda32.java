package com.gardadex.bodyfatscale.activity;

import aicare.net.cn.iweightlibrary.entity.BodyFatData;

import io.reactivex.functions.Consumer;

/**
 * Error consumer passing the captured BodyFatData together with the Throwable, data first, to a
 * MainActivity failure handler.
 */
final class MainActivityLambda32 implements Consumer {
    private final Object activity;
    private final Object bodyFatData;

    public MainActivityLambda32(Object activity, Object bodyFatData) {
        this.activity = activity;
        this.bodyFatData = bodyFatData;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_33027((BodyFatData) this.bodyFatData, (Throwable) obj);
    }
}
