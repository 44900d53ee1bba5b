package com.gardadex.bodyfatscale.activity;

import aicare.net.cn.iweightlibrary.entity.BodyFatData;

/**
 * Runnable handing the BodyFatData captured at construction to MainActivity; the reference is
 * held, not copied here.
 */
final class MainActivityLambda34 implements Runnable {
    private final Object activity;
    private final Object bodyFatData;

    public MainActivityLambda34(Object activity, Object bodyFatData) {
        this.activity = activity;
        this.bodyFatData = bodyFatData;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_59626((BodyFatData) this.bodyFatData);
    }
}
