/*
 * A plain holder for one stored city, with getters and setters only. It carries a row id, an
 * index, a type, coordinates, a name, a language, a save time and cached weather JSON, plus the
 * selection flag, which is not persisted.
 */
package com.jalnenor.weather.entity;

/**
 * One row of the weatherCity table. type 1 is the located city; jsonCityWeather holds the
 * server's weather answer as JSON.
 */
public class BvWeatherCity {
    private int _id;
    private long cityIndex;
    private int type;
    /**
     * Coordinates are doubles, matching the REAL columns, and stay 0.0 until a setter runs.
     */
    private double lat;
    private double lon;
    private String cityName;
    private String language;
    private long saveTime;
    /**
     * The raw answer text is kept as it was received; nothing in this class parses it.
     */
    private String jsonCityWeather;
    /**
     * Selection state in the city manager's edit mode; never stored.
     */
    public boolean selected;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getCityIndex() {
        return cityIndex;
    }

    public void setCityIndex(long cityIndex) {
        this.cityIndex = cityIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getJsonCityWeather() {
        return jsonCityWeather;
    }

    public void setJsonCityWeather(String jsonCityWeather) {
        this.jsonCityWeather = jsonCityWeather;
    }

    @Override
    public String toString() {
        // Leaves out lat, lon, the weather JSON and selected, so logging a city does not print the
        // whole cached answer.
        return "BvWeatherCity{_id=" + _id + ", cityIndex=" + cityIndex + ", type=" + type
                + ", cityName=" + cityName + ", language=" + language + ", saveTime=" + saveTime + "}";
    }
}
