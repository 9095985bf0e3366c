package com.valdario.bkandroid.Notifications;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Push endpoint that delivers a chat notification to one device token.
 */
public interface APIService {

    @Headers("Content-Type: application/json")
    @POST("fcm/send")
    Call<MyResponse> sendNotification(@Body Sender body);
}
