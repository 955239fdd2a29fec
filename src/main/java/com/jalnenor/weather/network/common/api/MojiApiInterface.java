/*
 * Declares the Retrofit endpoints that WeatherApiImp calls: both POST form-encoded fields, so each
 * request map becomes name=value pairs, and each reply arrives wrapped in a response type whose
 * status the caller must check.
 */
package com.jalnenor.weather.network.common.api;

import com.jalnenor.weather.network.common.bean.response.SearchWearthInfoResponse;
import com.jalnenor.weather.network.common.bean.response.WeatherInfoResponse;
import com.jalnenor.weather.network.net.beans.BaseCommonResponse;
import com.jalnenor.weather.network.net.beans.BaseMojiCommonResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MojiApiInterface {

    @FormUrlEncoded
    @POST("weather")
    Observable<BaseCommonResponse<WeatherInfoResponse>> getWeatherInfo(@FieldMap Map<String, String> params);


    /**
     * Unlike weather, this returns a list, wrapped in BaseMojiCommonResponse instead of
     * BaseCommonResponse.
     */
    @FormUrlEncoded
    @POST("citysearch")
    Observable<BaseMojiCommonResponse<List<SearchWearthInfoResponse>>> searchCityWeatherInfo(@FieldMap Map<String, String> params);

}
