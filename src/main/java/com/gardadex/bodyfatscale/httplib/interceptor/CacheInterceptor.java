/*
 * Interceptor that checks connectivity on every request and, when offline, rewrites the request so
 * OkHttp may answer it only from its cache.
 */
package com.gardadex.bodyfatscale.httplib.interceptor;

import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.common.Utils.NetWorkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 无网络时只从 OkHttp 缓存（RetrofitManager 设置的 okhttpCache）读取，有网络时照常请求
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetWorkUtils.isNetworkConnected(MyApplication.getInstance())) {
            // With FORCE_CACHE and no usable cached copy, OkHttp returns a 504 response rather
            // than trying the network.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        return chain.proceed(request);
    }
}
