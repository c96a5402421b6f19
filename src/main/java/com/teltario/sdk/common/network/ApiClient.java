/*
 * Builds one process-wide Retrofit service on top of an OkHttp client and hands it out through
 * static methods. init creates the single instance. The constructor first lets app meta-data
 * replace baseUrl, then wires three interceptors, a disk cache and timeouts into the client.
 * getApiService throws until init has run. The interceptors compare each request URL against the
 * static baseUrl, so that value has to be settled before any request goes out.
 */
package com.teltario.sdk.common.network;

import android.content.Context;

import com.teltario.sdk.common.utils.AppUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * The API address. Application meta-data "teltario_api_url" points it elsewhere, e.g. at a
     * server on this machine; the interceptors read the same value.
     */
    static String baseUrl = "https://api.backend.example/v4d5/";

    /**
     * Assigned once by init while holding the class lock; getApiService reads it without the lock.
     */
    private static ApiClient instance;
    private final Context context;
    private final ApiService apiService;

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
        final String url = AppUtils.getMetaDataValue(this.context, "teltario_api_url");
        if (url != null) {
            baseUrl = url;
        }
        // The cache lives in an okhttp folder under the app cache directory; 10 * 1024 * 1024 =
        // 10485760 bytes.
        final Cache cache = new Cache(new File(getCacheDirPath()), 10 * 1024 * 1024);//10M
        // Application interceptors run in the order they are added, so TokenRetryInterceptor wraps
        // SignatureInterceptor and each resend is signed again. ResponseVerifyInterceptor is a
        // network interceptor, so it only sees responses that come from the network, not ones
        // served from the cache.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenRetryInterceptor())
                .addInterceptor(new SignatureInterceptor(this.context))
                .addNetworkInterceptor(new ResponseVerifyInterceptor(this.context))
                .connectTimeout(5, TimeUnit.SECONDS)
                .pingInterval(30, TimeUnit.SECONDS)
                .cache(cache)
                .build();

        final Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();

        this.apiService = retrofit.create(ApiService.class);
    }

    /**
     * Later calls keep the first instance, so a second context or changed meta-data has no effect.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
    }

    private String getCacheDirPath() {
        final File file = new File(context.getCacheDir(), "okhttp");
        return file.getAbsolutePath();
    }

    public static ApiService getApiService() {
        if (instance == null) {
            throw new RuntimeException("You should call init(Context context) first");
        }
        return instance.apiService;
    }
}
