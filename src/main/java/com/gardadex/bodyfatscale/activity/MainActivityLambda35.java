package com.gardadex.bodyfatscale.activity;

import aicare.net.cn.iweightlibrary.utils.AicareBleConfig;

/**
 * Runnable delivering a captured AicareBleConfig.SettingStatus to MainActivity; the status is
 * fixed when the Runnable is built.
 */
final class MainActivityLambda35 implements Runnable {
    private final Object activity;
    private final Object status;

    public MainActivityLambda35(Object activity, Object status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public final void run() {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_55490((AicareBleConfig.SettingStatus) this.status);
    }
}
