/*
 * Holds a single Retrofit service built on Url.BASE_URL with a Gson converter; getInstance builds
 * it on first use, and callers take the interface from getService to make their calls.
 */
package com.calvedor.province.data;

import android.content.Context;

import com.calvedor.province.constant.Url;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit service for the portal API (Url.BASE_URL), shared by the whole app.
 */
public class GetDataFromServer {

    private static GetDataFromServer instance;
    private GetDataFromServerInterface service;

    private GetDataFromServer() {
        // The Gson converter turns each answer body into the bean type its call declares.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Url.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(GetDataFromServerInterface.class);
    }

    /**
     * Synchronized so two threads cannot both build an instance on the first call.
     */
    public static synchronized GetDataFromServer getInstance(Context context) {
        if (instance == null) {
            instance = new GetDataFromServer();
        }
        return instance;
    }

    public GetDataFromServerInterface getService() {
        return service;
    }
}
