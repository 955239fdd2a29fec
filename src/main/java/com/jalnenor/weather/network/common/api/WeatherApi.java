/*
 * Defines the two asynchronous weather calls: neither returns a value, and each result or error
 * arrives later through the supplied NetworkObserver.
 */
package com.jalnenor.weather.network.common.api;

import com.jalnenor.weather.network.common.bean.request.SearchCityWeatherRequest;
import com.jalnenor.weather.network.common.bean.request.WeatherInfoRequest;
import com.jalnenor.weather.network.common.bean.response.SearchWearthInfoResponse;
import com.jalnenor.weather.network.common.bean.response.WeatherInfoResponse;
import com.jalnenor.weather.network.net.observer.NetworkObserver;

import java.util.List;

public interface WeatherApi {

    void getWeatherInfo(WeatherInfoRequest request, NetworkObserver<WeatherInfoResponse> networkObserver);

    /**
     * Delivers a list of matches rather than a single response.
     */
    void searchCityWeather(SearchCityWeatherRequest weatherRequest, NetworkObserver<List<SearchWearthInfoResponse>> networkObserver);
}
