/*
 * Holds one forecast day as plain getters and setters: date text, day and night icon codes, high
 * and low temperatures, and day and night weather text.
 */
package com.jalnenor.weather.entity;

import java.io.Serializable;

/**
 * One day of the forecast. Serializable because the list travels to FifteenDaysDetailActivity in
 * an Intent.
 */
public class BvWeatherDaily implements Serializable {
    /**
     * Every field is a String or an int, so default Java serialization covers the whole object
     * when it is put in an Intent.
     */
    private String predictDate;
    /**
     * Icon codes are plain ints; this class does not say what they refer to.
     */
    private int iconDay;
    private int iconNight;
    /**
     * Whole-number temperatures; the class does not record the unit.
     */
    private int tempHigh;
    private int tempLow;
    private String weatherDay;
    private String weatherNight;

    public String getPredictDate() {
        return predictDate;
    }

    public void setPredictDate(String predictDate) {
        this.predictDate = predictDate;
    }

    public int getIconDay() {
        return iconDay;
    }

    public void setIconDay(int iconDay) {
        this.iconDay = iconDay;
    }

    public int getIconNight() {
        return iconNight;
    }

    public void setIconNight(int iconNight) {
        this.iconNight = iconNight;
    }

    public int getTempHigh() {
        return tempHigh;
    }

    public void setTempHigh(int tempHigh) {
        this.tempHigh = tempHigh;
    }

    public int getTempLow() {
        return tempLow;
    }

    public void setTempLow(int tempLow) {
        this.tempLow = tempLow;
    }

    public String getWeatherDay() {
        return weatherDay;
    }

    public void setWeatherDay(String weatherDay) {
        this.weatherDay = weatherDay;
    }

    public String getWeatherNight() {
        return weatherNight;
    }

    public void setWeatherNight(String weatherNight) {
        this.weatherNight = weatherNight;
    }
}
