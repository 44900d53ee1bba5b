/*
 * A second singleton that builds a Retrofit service factory on a bare OkHttpClient, with 30-second
 * timeouts and connection retry but no interceptors, cache or token handling. Callers chain
 * initOkHttp() and then initRetrofit(url) before getApiService, which otherwise throws
 * NullPointerException. The Gson setup matches RetrofitManager's.
 */
package com.gardadex.bodyfatscale.httplib;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gardadex.bodyfatscale.httplib.utils.StringDefaultAdapter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    private static RetrofitUtils instance;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    public Context context;

    private RetrofitUtils(Context context) {
        this.context = context;
    }

    /**
     * The first caller's Context is kept, and later arguments are ignored once the instance
     * exists.
     */
    public static RetrofitUtils getInstance(Context context){

        if (instance ==null){
            synchronized (RetrofitUtils.class){
                if (instance ==null){
                    instance =new RetrofitUtils(context);

                }
            }

        }
        return instance;
    }


    public <T> T getApiService(Class<T> tClass){
        return retrofit.create(tClass);
    }

    /**
     * Each call replaces the client, but a Retrofit already built keeps the old one until
     * initRetrofit runs again.
     */
    public  RetrofitUtils initOkHttp(){
        okHttpClient=new OkHttpClient.Builder().
                connectTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30,TimeUnit.SECONDS).
                readTimeout(30,TimeUnit.SECONDS).
                retryOnConnectionFailure(true). //错误重连
                build();
        return  this;
    }

    /**
     * Unlike RetrofitManager.initRetrofit, this requests no token. Calling it before initOkHttp
     * makes client(null) throw.
     */
    public  void initRetrofit(String url){
        Gson  gson = new GsonBuilder().
                registerTypeAdapter(String.class,new StringDefaultAdapter()).
                setLenient().
                create();

        retrofit = new Retrofit.
                Builder().
                baseUrl(url).
                addConverterFactory(GsonConverterFactory.create(gson)).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                client(okHttpClient).
                build();
    }
}
