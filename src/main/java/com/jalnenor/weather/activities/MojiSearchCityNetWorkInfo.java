/*
 * Gives the city-search network settings: NetConstant's weather base URL for both formal and test
 * modes, so the mode changes nothing, and fixed password and token strings.
 */
package com.jalnenor.weather.activities;

import com.jalnenor.weather.network.base.NetConstant;

public class MojiSearchCityNetWorkInfo extends BaseNetWorkInfo {

    @Override
    public String getFormalUrl() {
        return NetConstant.getMoJiWeatherBaseUrl();
    }

    @Override
    public String getTestUrl() {
        return NetConstant.getMoJiWeatherBaseUrl();
    }

    @Override
    public String getPassword() {
        return "YOUR_MOJI_SEARCH_CITY_PASSWORD";
    }

    @Override
    public String getToken() {
        return "YOUR_MOJI_SEARCH_CITY_TOKEN";
    }

}
