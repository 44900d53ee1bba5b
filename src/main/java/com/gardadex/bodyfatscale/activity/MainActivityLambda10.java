package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.bean.HistoryLastMeasureInfo;

import io.reactivex.functions.Consumer;

/**
 * Consumer passing each HistoryLastMeasureInfo to MainActivity; unlike most consumers here, accept
 * declares no checked exception.
 */
final class MainActivityLambda10 implements Consumer {
    private final Object activity;

    public MainActivityLambda10(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        ((MainActivity) this.activity)._com_gardadex_bodyfatscale_activity_MainActivity_mthref_0((HistoryLastMeasureInfo) obj);
    }
}
