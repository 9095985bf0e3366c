package com.valdario.bkandroid.service;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the RestApiService of the BK API. The base URL comes from the system property
 * "bk.api.url", so a run can point the app at its own server.
 */
public class RetrofitInstance {

    private static final String BASE_URL = "http://localhost:8080/api/";
    private static Retrofit retrofit;

    public static RestApiService getApiServiceBK() {
        String baseUrl = System.getProperty("bk.api.url", BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = build(baseUrl);
        }
        return retrofit.create(RestApiService.class);
    }

    /**
     * A Gson Retrofit whose callbacks run on the main thread, where the callers set LiveData and
     * touch views.
     */
    public static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
