/*
 * Declares one Retrofit call that posts a NotificationSender as JSON to the fcm/send path, with a
 * fixed content type and an authorization header.
 */
package com.prilavio.dev.Notification;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APIService {
    @Headers({
            "Content-Type:application/json",
            "Authorization:key=YOUR_FCM_SERVER_KEY"
    })
    @POST("fcm/send")
    Call<MyResponse> sendNotification(@Body NotificationSender body);
}
