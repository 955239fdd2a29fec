/*
 * A mutable body for a weather query. The coordinates default to 0.0 and the language to null
 * until the setters run.
 */
package com.jalnenor.weather.network.common.bean.request;

/**
 * 天气请求：经纬度和语言(如 zh-CN)
 */
public class WeatherInfoRequest {

    /**
     * Doubles matching the REAL lat and lon columns of the city table; toString prints them in
     * Double's default format.
     */
    private double lat;
    private double lon;
    private String language;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        return "WeatherInfoRequest{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", language='" + language + '\'' +
                '}';
    }
}
