package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.UpdateUserInfo;

import io.reactivex.functions.Consumer;

/**
 * Success consumer that pairs each UpdateUserInfo with the int captured at construction, then
 * calls SwitchUserActivity.
 */
final class SwitchUserActivityLambda5 implements Consumer {
    private final int value;
    private final Object activity;

    public SwitchUserActivityLambda5(int value, Object activity) {
        this.value = value;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((SwitchUserActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_SwitchUserActivity_5815(this.value, (UpdateUserInfo) obj);
    }
}
