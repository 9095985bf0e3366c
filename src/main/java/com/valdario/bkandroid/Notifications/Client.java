package com.valdario.bkandroid.Notifications;

import com.valdario.bkandroid.service.RetrofitInstance;

import retrofit2.Retrofit;

/**
 * Retrofit client for the push endpoint. The system property "bk.fcm.url", when set, takes the
 * place of the given URL, so a run can point the app at its own server.
 */
public class Client {

    private static Retrofit retrofit;

    public static Retrofit getClient(String url) {
        String baseUrl = System.getProperty("bk.fcm.url", url);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = RetrofitInstance.build(baseUrl);
        }
        return retrofit;
    }
}
