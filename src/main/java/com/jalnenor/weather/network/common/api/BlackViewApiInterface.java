/*
 * Declares one Retrofit endpoint: a POST to language/weather carrying a SearchCityWeatherRequest
 * as the body, emitting the wrapped search result as an RxJava Observable.
 */
package com.jalnenor.weather.network.common.api;

import com.jalnenor.weather.network.common.bean.request.SearchCityWeatherRequest;
import com.jalnenor.weather.network.common.bean.response.SearchWearthInfoResponse;
import com.jalnenor.weather.network.net.beans.BlackViewBaseComonResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BlackViewApiInterface {

    @POST("language/weather")
    Observable<BlackViewBaseComonResponse<SearchWearthInfoResponse>> searchCityWeatherInfo(@Body SearchCityWeatherRequest request);
}
