package com.jalnenor.weather.bvinterface;

/**
 * Called by BvNestedScrollView when it is pulled down at its top.
 */
public interface IBvUpdateCurrentWeather {
    void updateCurrentWeather();
}
