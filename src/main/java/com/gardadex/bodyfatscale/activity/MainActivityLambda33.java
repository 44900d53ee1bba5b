package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.ResponseInfo;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Success consumer passing the List captured at construction along with each ResponseInfo; the
 * list reference is shared, not copied here.
 */
final class MainActivityLambda33 implements Consumer {
    private final Object activity;
    private final Object list;

    public MainActivityLambda33(Object activity, Object list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_15687((List) this.list, (ResponseInfo) obj);
    }
}
