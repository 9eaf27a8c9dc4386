/*
 * Builds a Retrofit client for the football API base path, with Gson turning JSON bodies into
 * response objects.
 */
package com.dorvatec.footballfan.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static Retrofit createRetrofit() {
        return new Retrofit.Builder().baseUrl("https://api.chatapp.example/ffapi/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
