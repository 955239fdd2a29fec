/*
 * A single callback a screen implements to refresh its main weather.
 */
package com.jalnenor.weather.bvinterface;

public interface IBvWeatherSwipeRefresh {
    void swipeRefreshWeatherMain();
}
