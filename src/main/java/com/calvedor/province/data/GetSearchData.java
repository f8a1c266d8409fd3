/*
 * Holds a single Retrofit service built on Url.SEARCH_NEWS with a Gson converter, separate from
 * the portal one because its base address differs; getInstance builds it on first use.
 */
package com.calvedor.province.data;

import android.content.Context;

import com.calvedor.province.constant.Url;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit service for the search API (Url.SEARCH_NEWS), shared by the whole app.
 */
public class GetSearchData {

    private static GetSearchData instance;
    private SearchInterface service;

    private GetSearchData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Url.SEARCH_NEWS)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The SearchInterface calls resolve their paths against Url.SEARCH_NEWS.
        service = retrofit.create(SearchInterface.class);
    }

    /**
     * Synchronized so the first concurrent callers still share one instance.
     */
    public static synchronized GetSearchData getInstance(Context context) {
        if (instance == null) {
            instance = new GetSearchData();
        }
        return instance;
    }

    public SearchInterface getService() {
        return service;
    }
}
