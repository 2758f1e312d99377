/*
 * Lazily builds one shared OkHttp client, one Retrofit instance and the API proxy generated from
 * them. init uses double-checked locking on the volatile retrofit field, and create calls init
 * before making its first proxy, so callers may go straight to create. getClient returns null
 * until one of them has run.
 */
package com.ixrador.jxiaoxi.http;

import com.ixrador.jxiaoxi.BuildConfig;
import com.ixrador.jxiaoxi.http.intercepter.CustomInterceptor;
import com.ixrador.jxiaoxi.http.intercepter.LogInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class HttpUtils {

    private static volatile Retrofit retrofit = null;
    private static volatile OkHttpClient okHttpClient = null;
    private static volatile API api = null;


    private HttpUtils() {
        throw new IllegalStateException();
    }

    public static void init() {
        if (retrofit == null) {
            synchronized (HttpUtils.class) {
                if (retrofit == null) {
                    // Connect timeout is 10 s. CustomInterceptor is added first, so the debug-only
                    // body logger added after it sees the already rewritten, signed request.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(10000, TimeUnit.MILLISECONDS)
                            .addInterceptor(new CustomInterceptor());
                    if (BuildConfig.DEBUG) {
                        builder.addInterceptor(new LogInterceptor().setLevel(LogInterceptor.Level.BODY));
                    }
                    okHttpClient = builder.build();
                    // The Gson converter parses response bodies, and the RxJava 2 adapter lets API
                    // methods return reactive types.
                    retrofit = new Retrofit.Builder()
                            .baseUrl("http://apiv2.test.example/?")
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
    }


    public static API create() {
        if (api == null) {
            init();
            api = retrofit.create(API.class);
        }
        return api;
    }

    public static OkHttpClient getClient() {
        return okHttpClient;
    }
}
