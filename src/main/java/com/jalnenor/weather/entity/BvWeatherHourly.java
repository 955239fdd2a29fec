package com.jalnenor.weather.entity;

/**
 * One row of the hourly list. hourlyIcon is a drawable resource id; hourlyTemp 200 marks a
 * sunrise row and 300 a sunset row.
 */
public class BvWeatherHourly {
    private String hourlyPredictTime;
    private int hourlyIcon;
    private int hourlyTemp;

    public String getHourlyPredictTime() {
        return hourlyPredictTime;
    }

    public void setHourlyPredictTime(String hourlyPredictTime) {
        this.hourlyPredictTime = hourlyPredictTime;
    }

    public int getHourlyIcon() {
        return hourlyIcon;
    }

    public void setHourlyIcon(int hourlyIcon) {
        this.hourlyIcon = hourlyIcon;
    }

    public int getHourlyTemp() {
        return hourlyTemp;
    }

    public void setHourlyTemp(int hourlyTemp) {
        this.hourlyTemp = hourlyTemp;
    }
}
