package com.gardadex.bodyfatscale.activity;

import aicare.net.cn.iweightlibrary.entity.WeightData;

/**
 * Runnable passing the captured WeightData to MainActivity later; the reference is held, not a
 * copy.
 */
final class MainActivityLambda36 implements Runnable {
    private final Object activity;
    private final Object weightData;

    public MainActivityLambda36(Object activity, Object weightData) {
        this.activity = activity;
        this.weightData = weightData;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_58049((WeightData) this.weightData);
    }
}
