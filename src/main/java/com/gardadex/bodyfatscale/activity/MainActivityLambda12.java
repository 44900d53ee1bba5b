package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.UserMessageInfo;

import io.reactivex.functions.Consumer;

/**
 * Consumer passing each UserMessageInfo to MainActivity; like Lambda10's, its accept declares no
 * checked exception.
 */
final class MainActivityLambda12 implements Consumer {
    private final Object activity;

    public MainActivityLambda12(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        ((MainActivity) this.activity)._com_gardadex_bodyfatscale_activity_MainActivity_mthref_2((UserMessageInfo) obj);
    }
}
