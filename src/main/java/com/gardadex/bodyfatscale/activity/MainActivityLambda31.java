package com.gardadex.bodyfatscale.activity;

import aicare.net.cn.iweightlibrary.entity.BodyFatData;

import com.gardadex.bodyfatscale.bean.SaveDataInfo;

import io.reactivex.functions.Consumer;

/**
 * Success consumer pairing each SaveDataInfo with the BodyFatData captured at construction; the
 * handler gets the data first, then the response.
 */
final class MainActivityLambda31 implements Consumer {
    private final Object activity;
    private final Object bodyFatData;

    public MainActivityLambda31(Object activity, Object bodyFatData) {
        this.activity = activity;
        this.bodyFatData = bodyFatData;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ((MainActivity) this.activity)._lambda$_com_gardadex_bodyfatscale_activity_MainActivity_32649((BodyFatData) this.bodyFatData, (SaveDataInfo) obj);
    }
}
