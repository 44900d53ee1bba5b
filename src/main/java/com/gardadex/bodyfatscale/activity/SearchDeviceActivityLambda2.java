package com.gardadex.bodyfatscale.activity;

import aicare.net.cn.iweightlibrary.utils.AicareBleConfig;

/**
 * Runnable delivering a captured AicareBleConfig.SettingStatus to SearchDeviceActivity later;
 * status is fixed at construction, not reread when run.
 */
final class SearchDeviceActivityLambda2 implements Runnable {
    private final Object activity;
    private final Object status;

    public SearchDeviceActivityLambda2(Object activity, Object status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public final void run() {
        ((SearchDeviceActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_SearchDeviceActivity_17935((AicareBleConfig.SettingStatus) this.status);
    }
}
