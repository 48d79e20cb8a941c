/*
 * Holds a single, lazily built Retrofit for the app's back end and hands out service proxies
 * through createService. The OkHttp client and the Retrofit are built together on first use, and
 * again whenever the resolved base URL differs from the one they were built with.
 */
package com.bravolin.base.library.retrofit;

import com.bravolin.base.library.gson.FamCallGsonConverterFactory;
import com.privelor.go7.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit的管理类: one Retrofit for the app's back end. The base URL is BuildConfig.BASE_URL
 * unless the system property go7.baseUrl points it elsewhere (runs and tests use a local server).
 */
public class RetrofitManager {
    /**
     * The cached Retrofit and the URL it was built with are read and written only inside the
     * synchronized getRetrofit, so the pair always stays consistent.
     */
    private Retrofit retrofit;
    private String baseUrl;

    private RetrofitManager() {
    }

    public static RetrofitManager getInstance() {
        return RetrofitManagerHolder.INSTANCE;
    }

    /**
     * The holder class is initialized by the class loader on the first getInstance call, which
     * creates the single instance lazily without explicit locking.
     */
    private static class RetrofitManagerHolder {
        static RetrofitManager INSTANCE = new RetrofitManager();
    }

    private synchronized Retrofit getRetrofit() {
        // The property is read on every call. Setting it later makes the next createService
        // rebuild against the new URL, while service proxies created earlier keep using the old
        // Retrofit.
        String url = System.getProperty("go7.baseUrl", BuildConfig.BASE_URL);
        if (retrofit == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(FamCallGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            baseUrl = url;
        }
        return retrofit;
    }

    public <T> T createService(Class<T> service) {
        return getRetrofit().create(service);
    }
}
