/*
 * Interceptor that attaches client-flag and credential headers to requests whose host matches
 * hostInit, and passes all other requests through untouched. The credentials come from
 * TokenHelper; when the stored token is empty, initToken fetches one with a separate blocking call
 * and saves it before the original request continues. Both public fields must be set before the
 * first request.
 */
package com.gardadex.bodyfatscale.httplib.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gardadex.bodyfatscale.httplib.TokenHelper;
import com.gardadex.bodyfatscale.httplib.bean.TokenBean;
import com.gardadex.bodyfatscale.httplib.utils.StringUtils;
import com.gardadex.common.Utils.SPUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给发往本应用服务器（hostInit）的每个请求加上 X-ISAPP、X-ISAPI 和保存的 token、sk。
 * 本地没有 token 时（首次启动或退出登录后）先从 hostInit + "/api/init" 取一个并保存，与 RetrofitManager.getToken 相同。
 */
public class UrlInterceptor implements Interceptor {

    /**
     * Used only to reach TokenHelper and SPUtils; a null context fails on the first request to the
     * matching host.
     */
    public Context context;
    /**
     * Base address of the app's server; if it is null or cannot be parsed, every request passes
     * through without credentials.
     */
    public String hostInit;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Only the host name is compared, so scheme, port and path of hostInit do not affect
        // matching.
        HttpUrl host = hostInit == null ? null : HttpUrl.parse(hostInit);
        // 其他地址（如云存储）不带本服务器的凭证
        if (host == null || !host.host().equals(request.url().host())) {
            return chain.proceed(request);
        }
        TokenBean tokenBean = TokenHelper.getInstance(context).getTokenBean();
        // An empty token triggers a fetch on this request's thread; the request waits until
        // initToken returns.
        if (TextUtils.isEmpty(tokenBean.getToken())) {
            tokenBean = initToken();
        }
        // header() replaces any value of the same name already on the request, so these four
        // headers appear once each.
        Request newRequest = request.newBuilder()
                .header("X-ISAPP", "1")
                .header("X-ISAPI", "1")
                .header("token", StringUtils.null2Length0(tokenBean.getToken()))
                .header("sk", StringUtils.null2Length0(tokenBean.getSk()))
                .build();
        return chain.proceed(newRequest);
    }

    /**
     * 向服务器申请新的 token 并保存；并发的请求只申请一次
     */
    private synchronized TokenBean initToken() throws IOException {
        // Read again inside the lock: a request that waited here while another thread fetched a
        // token returns that token and makes no second call.
        TokenBean stored = TokenHelper.getInstance(context).getTokenBean();
        if (!TextUtils.isEmpty(stored.getToken())) {
            return stored;
        }
        Request request = new Request.Builder().url(hostInit + "/api/init")
                .addHeader("X-ISAPP", "1")
                .addHeader("X-ISAPI", "1")
                .build();
        // A new plain client has none of this app's interceptors, so this call does not re-enter
        // intercept; it also has no cache or offline handling.
        Response response = new OkHttpClient().newCall(request).execute();
        TokenBean tokenBean = null;
        try {
            // An unreadable body or invalid JSON is caught here, leaving tokenBean null.
            tokenBean = new Gson().fromJson(response.body().string(), TokenBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in every case so the connection is released even when parsing fails.
            response.close();
        }
        if (tokenBean == null || TextUtils.isEmpty(tokenBean.getToken())) {
            // 没拿到就不带 token 发出，由服务器按身份认证失败处理
            return stored;
        }
        // Saved in two places, TokenHelper and the "token" SharedPreferences file; code reading
        // either one sees the new token.
        TokenHelper.getInstance(context).putTokenBean(tokenBean);
        SPUtils.setParam("token", context, "token", tokenBean.getToken());
        // A null sk leaves any earlier sk value in the preferences file.
        if (tokenBean.getSk() != null) {
            SPUtils.setParam("token", context, "sk", tokenBean.getSk());
        }
        return tokenBean;
    }
}
