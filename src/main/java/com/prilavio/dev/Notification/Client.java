package com.prilavio.dev.Notification;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Client {
    private static Retrofit retrofit;

    /**
     * The system property "fcm.url", when set, takes the place of the given base URL.
     */
    public static Retrofit getClient(String url) {
        // When the property is unset, the given url is used.
        String baseUrl = System.getProperty("fcm.url", url);
        // Keeps one shared instance while the base URL stays the same. A different URL replaces it
        // for all later callers. Retrofit rejects a base URL whose path does not end in "/".
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
