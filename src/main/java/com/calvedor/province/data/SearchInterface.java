/*
 * Retrofit search against appSearch; because the keyword is marked encoded, Retrofit sends it as
 * given, so callers must URL-encode it themselves.
 */
package com.calvedor.province.data;

import com.calvedor.province.bean.NewsListEntity;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchInterface {

    @GET("appSearch")
    Call<NewsListEntity> search(@Query(value = "keyword", encoded = true) String keyword, @Query("page") int page);

}
