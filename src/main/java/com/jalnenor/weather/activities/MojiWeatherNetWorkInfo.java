/*
 * Gives the weather network settings: the formal and test URLs are both NetConstant's weather base
 * URL, so the mode changes nothing, and the password and token are fixed strings.
 */
package com.jalnenor.weather.activities;

import com.jalnenor.weather.network.base.NetConstant;

public class MojiWeatherNetWorkInfo extends BaseNetWorkInfo {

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
        return "YOUR_MOJI_WEATHER_PASSWORD";
    }

    @Override
    public String getToken() {
        return "YOUR_MOJI_WEATHER_TOKEN";
    }

}
