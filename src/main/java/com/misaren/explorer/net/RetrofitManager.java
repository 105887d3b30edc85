/*
 * Builds one OkHttp client and one Retrofit instance, then creates two API proxies from it. The
 * constructor sets up a cookie jar persisted to shared preferences, the timeouts,
 * CommonParamsInterceptor and a disk response cache before building Retrofit. getInstance creates
 * the manager on first use, and the static getters read the proxies through a nested holder class.
 */
package com.misaren.explorer.net;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.net.api.Api;
import com.misaren.explorer.net.api.LocationApi;
import com.misaren.explorer.utils.app.FileManager;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit管理类
 *
 */
public class RetrofitManager {

    /**
     * Left null until the first getInstance call, then reused for the life of the process.
     */
    private static RetrofitManager INSTANCE;

    private Api mWordPressService;

    /**
     * 定位接口
     */
    private LocationApi mLocationService;

    /**
     * 缓存文件最大为10Mb
     */
    private static final long RESPONSE_CACHE_SIZE = 10 * 1024 * 1024;

    private RetrofitManager() {
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor
                (MainApp.getInstance()));
        // Connecting fails after 2 seconds, while reads and writes may each wait 10 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        builder.addInterceptor(new CommonParamsInterceptor());
        // Caches responses on disk in the "okhttp" directory, up to 10 * 1024 * 1024 = 10,485,760
        // bytes.
        Cache cache = new Cache(FileManager.getHttpCacheDir("okhttp"), RESPONSE_CACHE_SIZE);
        builder.cache(cache);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(builder.build())
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        Retrofit r = retrofitBuilder.build();
        // Both proxies come from the same Retrofit, so they share cookies, cache, interceptor and
        // timeouts.
        mWordPressService = r.create(Api.class);
        mLocationService = r.create(LocationApi.class);
    }

    public static RetrofitManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RetrofitManager();
        }
        return INSTANCE;
    }

    public static LocationApi getLocationService() {
        return HolderClass.L_INSTANCE;
    }

    public static Api getWordPressService() {
        return HolderClass.W_INSTANCE;
    }

    /**
     * The JVM initializes this class on first access to either field, so the first call to either
     * getter builds the manager.
     */
    private static final class HolderClass {
        private static final Api W_INSTANCE = RetrofitManager.getInstance().mWordPressService;
        private static final LocationApi L_INSTANCE = RetrofitManager.getInstance().mLocationService;
    }
}
