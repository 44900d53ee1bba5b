/*
 * Holds the app-wide Retrofit client and obtains a session token before use. The expected order is
 * getInstance(context), then init() to hand the context to UrlInterceptor, then initOkHttp() to
 * build the cached, intercepted OkHttpClient, then initRetrofit(url), which sets the host, starts
 * getToken and builds Retrofit on that client. getApiService and clearCache throw
 * NullPointerException if called before the step that sets their field. getToken stores what the
 * server's init endpoint returns into both TokenHelper and the "token" preferences file, and skips
 * the request when a token is already saved.
 */
package com.gardadex.bodyfatscale.httplib;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gardadex.bodyfatscale.httplib.bean.TokenBean;
import com.gardadex.bodyfatscale.httplib.interceptor.BasicParamsInterceptor;
import com.gardadex.bodyfatscale.httplib.interceptor.CacheInterceptor;
import com.gardadex.bodyfatscale.httplib.interceptor.UrlInterceptor;
import com.gardadex.common.Utils.NetWorkUtils;
import com.gardadex.bodyfatscale.httplib.utils.StringDefaultAdapter;
import com.gardadex.common.Logger;
import com.gardadex.common.Utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    /**
     * Created once by getInstance and never replaced, so the Context passed first is kept for the
     * life of the process.
     */
    private static RetrofitManager retrofitManager;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    public Context context;
    /**
     * Created along with the manager, so init, initOkHttp and initRetrofit all configure the same
     * instance; its hostInit is the base URL that getToken uses.
     */
    public UrlInterceptor urlInterceptor = new UrlInterceptor();
    private Cache cache;
    public BasicParamsInterceptor basicParamsInterceptor;
    public HttpLoggingInterceptor httpLoggingInterceptor;

    private RetrofitManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation under the class lock; once the instance exists, later calls ignore
     * their context argument.
     */
    public static RetrofitManager getInstance(Context context) {
        if (retrofitManager == null) {
            synchronized (RetrofitManager.class) {
                if (retrofitManager == null) {
                    retrofitManager = new RetrofitManager(context);
                }
            }
        }
        return retrofitManager;
    }

    /**
     * Works only after initOkHttp has created the cache. Cache.delete closes it and removes its
     * stored responses from disk.
     */
    public void clearCache() throws IOException {
        cache.delete();
    }

    public <T> T getApiService(Class<T> tClass) {
        return retrofit.create(tClass);
    }

    public Cache getCache() {
        return cache;
    }

    /**
     * The checks run on the calling thread and only the init request runs on an io scheduler
     * thread, so this method returns before any token arrives.
     */
    public void getToken() {
        if (!NetWorkUtils.isNetWorkConnect(context)) {
            return;
        }
        // A connection to an external host serves as a reachability probe. If it throws, the error
        // is logged and no token is requested.
        try {
            URL url = new URL("http://www.baidu.com");
            URLConnection connection = url.openConnection();
            connection.connect();
        } catch (Exception e) {
            Logger.e("RetrofitManager", e.toString());
            return;
        }

        // Both values come from the "token" preferences file. The request is skipped only when
        // token and sk are both non-empty, so a saved token with an empty sk is fetched again.
        String token = (String) SPUtils.getParam("token", context, "token", "");
        String sk = (String) SPUtils.getParam("token", context, "sk", "");
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(sk)) {
            return;
        }
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // initRetrofit sets hostInit before it calls getToken; if hostInit
                                // is empty, nothing is requested.
                                if (TextUtils.isEmpty(urlInterceptor.hostInit)) {
                                    return;
                                }
                                // A fresh default client is used, so none of the interceptors, the
                                // cache or the timeouts from initOkHttp apply to this request.
                                OkHttpClient client = new OkHttpClient();
                                Request request = new Request.Builder().url(urlInterceptor.hostInit + "/api/init").
                                        addHeader("X-ISAPP", "1").
                                        addHeader("X-ISAPI", "1").
                                        build();
                                Call call = client.newCall(request);
                                // execute blocks this io thread. An IOException from it goes to
                                // the error consumer below, while a body that fails to parse is
                                // caught just after.
                                Response response = call.execute();
                                TokenBean tokenBean = null;
                                try {
                                    Gson gson = new GsonBuilder().create();
                                    tokenBean = gson.fromJson(response.body().string(), TokenBean.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Nothing is stored when parsing fails or the token is empty, so a
                                // later getToken call tries again; nor when a request has meanwhile got one (UrlInterceptor).
                                if (tokenBean == null || TextUtils.isEmpty(tokenBean.getToken()) || !TextUtils.isEmpty(TokenHelper.getInstance(context).getTokenBean().getToken())) {
                                    return;
                                }
                                // Written to both TokenHelper and the preferences file that the
                                // early check reads. sk is saved only when non-null, which leaves
                                // any earlier value in place.
                                TokenHelper.getInstance(context).putTokenBean(tokenBean);
                                SPUtils.setParam("token", context, "token", tokenBean.getToken());
                                if (tokenBean.getSk() != null) {
                                    SPUtils.setParam("token", context, "sk", tokenBean.getSk());
                                }

                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The init request failed (offline, timeout): nothing is stored, so a later call tries again.
                                Logger.e("RetrofitManager", throwable.toString());
                            }
                        }
                );
    }

    /**
     * Only passes the context to urlInterceptor, and returns this so the calls can be chained.
     */
    public RetrofitManager init() {
        urlInterceptor.context = context;
        return this;
    }

    public RetrofitManager initOkHttp() {
        // Built with default settings and kept in a public field.
        basicParamsInterceptor = new BasicParamsInterceptor.Builder()
                .build();
        //设置缓存路径
        File cacheFile = new File(context.getCacheDir(), "okhttpCache");
        // 100 MB is 1024 * 1024 * 100 = 104,857,600 bytes, stored under the app cache directory in
        // okhttpCache.
        cache = new Cache(cacheFile, 1024 * 1024 * 100); //100MB缓存空间
        // Application interceptors run in the order added, urlInterceptor first and
        // basicParamsInterceptor last, all ahead of the HTTP cache. The Stetho network interceptor
        // sees only requests that actually reach the network.
        okHttpClient = new OkHttpClient.Builder().
                connectTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).
                readTimeout(30, TimeUnit.SECONDS).
                retryOnConnectionFailure(true). //错误重连
                        addInterceptor(urlInterceptor).
                        addInterceptor(new HttpLoggingInterceptor()).
                        addInterceptor(new CacheInterceptor()).
                        addInterceptor(basicParamsInterceptor).
                        addNetworkInterceptor(new StethoInterceptor()).
                        cache(cache).
                        build();
        return this;
    }

    /**
     * url must be a valid Retrofit base URL: the builder throws IllegalArgumentException if it
     * cannot be parsed, or if it has a path that does not end in a slash.
     */
    public void initRetrofit(String url) {
        urlInterceptor.hostInit = url;
        // getToken reads hostInit, so it must follow the assignment above. It does not depend on
        // the Retrofit built below.
        getToken();
        // StringDefaultAdapter handles every String field, and lenient mode lets Gson accept
        // loosely formed JSON.
        Gson gson = new GsonBuilder().
                registerTypeAdapter(String.class, new StringDefaultAdapter()).
                        setLenient().
                        create();
        // client(okHttpClient) throws NullPointerException if initOkHttp has not run.
        retrofit = new Retrofit.Builder().
                baseUrl(url).
                addConverterFactory(GsonConverterFactory.create(gson)).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                client(okHttpClient).
                build();
    }
}
