/*
 * Interceptor that hands each request to the rest of the chain unchanged. The private constructor
 * means instances come only from Builder.build.
 */
package com.gardadex.bodyfatscale.httplib.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 公共参数拦截器。应用通过 Builder 创建时没有设置任何公共参数，请求原样发出。
 */
public class BasicParamsInterceptor implements Interceptor {

    private BasicParamsInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // No header or query parameter is added, so the request object is the one received.
        return chain.proceed(chain.request());
    }

    public static class Builder {

        public BasicParamsInterceptor build() {
            return new BasicParamsInterceptor();
        }
    }
}
