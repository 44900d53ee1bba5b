/*
 * Supplies a reusable Flowable transformer so request chains share one threading rule.
 */
package com.gardadex.bodyfatscale.httplib.utils;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx 线程切换
 */
public class RxUtil {

    /**
     * 请求在 io 线程执行，结果回到主线程
     */
    public static <T> FlowableTransformer<T, T> rxSchedulerHelper() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // subscribeOn sets where the upstream work, such as the HTTP call, runs; observeOn
                // sets where onNext, onError and onComplete are delivered.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
