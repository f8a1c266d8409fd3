/*
 * Retrofit service with one GET to cityname, sending the API key as an apikey header and the city
 * name as a query parameter.
 */
package com.calvedor.province.data;

import com.calvedor.province.bean.WeatherData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface GetWeatherInterface {

    @GET("cityname")
    Call<WeatherData> getWeather(@Header("apikey")String header, @Query("cityname")String city);
}
