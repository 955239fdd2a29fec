/*
 * Supplies the single weather service base URL through a static getter.
 */
package com.jalnenor.weather.network.base;

public class NetConstant {

    /**
     * 天气服务地址，Retrofit的baseUrl必须以'/'结尾
     */
    private static final String MOJI_WEATHER_BASE_URL = "https://weather.vendor.example/weather/";

    public static String getMoJiWeatherBaseUrl() {
        return MOJI_WEATHER_BASE_URL;
    }
}
