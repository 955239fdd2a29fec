/*
 * A mutable body for a city search. The strings stay null and size stays 0 until set, and toString
 * quotes the strings for logging.
 */
package com.jalnenor.weather.network.common.bean.request;

/**
 * 城市搜索请求：关键字、语言和最多返回的条数
 */
public class SearchCityWeatherRequest {

    private String keywords;
    private String language;
    /**
     * The upper bound on results; it remains 0 if setSize is never called.
     */
    private int size;

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "SearchCityWeatherRequest{" +
                "keywords='" + keywords + '\'' +
                ", language='" + language + '\'' +
                ", size=" + size +
                '}';
    }
}
