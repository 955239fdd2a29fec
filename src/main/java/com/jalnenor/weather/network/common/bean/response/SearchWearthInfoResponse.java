/*
 * Gson fills each search hit by reflection. Only language has a setter, so every other field comes
 * solely from the JSON.
 */
package com.jalnenor.weather.network.common.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 城市搜索结果中的一个城市。language不由服务端返回，由调用方记下搜索所用的语言。
 */
public class SearchWearthInfoResponse {

    /**
     * Boxed types stay null when the JSON omits a field, where primitives would silently read 0.
     */
    private Integer id;
    private String name;
    /**
     * Only these two fields are renamed. The rest use their Java names as JSON keys, so the answer
     * must spell the key longtitude for that field to fill.
     */
    @SerializedName("country_name")
    private String countryName;
    @SerializedName("parent_names")
    private String parentNames;
    private Double latitude;
    private Double longtitude;
    private String language;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getParentNames() {
        return parentNames;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongtitude() {
        return longtitude;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        return "SearchWearthInfoResponse{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", countryName='" + countryName + '\'' +
                ", parentNames='" + parentNames + '\'' +
                ", latitude=" + latitude +
                ", longtitude=" + longtitude +
                ", language='" + language + '\'' +
                '}';
    }
}
