/*
 * Builds one Retrofit client for the weather API base URL with a Gson converter and hands out its
 * service proxy; getInstance creates it on the first call and returns that same object afterwards,
 * so every caller shares one service.
 */
package com.calvedor.province.data;

import android.content.Context;

import com.calvedor.province.constant.Url;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit service for the weather API (Url.WEATHER), shared by the whole app.
 */
public class GetWeatherData {

    /**
     * Set once by getInstance while holding the class lock.
     */
    private static GetWeatherData instance;
    private GetWeatherInterface service;

    private GetWeatherData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Url.WEATHER)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(GetWeatherInterface.class);
    }

    public static synchronized GetWeatherData getInstance(Context context) {
        if (instance == null) {
            instance = new GetWeatherData();
        }
        return instance;
    }

    public GetWeatherInterface getService() {
        return service;
    }
}
