package com.valdario.bkandroid.Notifications;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the push endpoint. The system property "bk.fcm.url", when set, takes the
 * place of the given URL, so a run can point the app at its own server.
 */
public class Client {

    private static Retrofit retrofit;

    public static Retrofit getClient(String url) {
        String baseUrl = System.getProperty("bk.fcm.url", url);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
