package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.HistoryOneInfo;

import io.reactivex.functions.Consumer;

/**
 * Success consumer: each emitted HistoryOneInfo goes to MeasureDetailActivity, and any other item
 * type throws ClassCastException inside accept.
 */
final class MeasureDetailActivityLambda implements Consumer {
    private final Object activity;

    public MeasureDetailActivityLambda(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MeasureDetailActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MeasureDetailActivity_16390((HistoryOneInfo) obj);
    }
}
