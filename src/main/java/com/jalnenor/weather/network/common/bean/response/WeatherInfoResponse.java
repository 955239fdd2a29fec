/*
 * Holds one weather reply as plain mutable data: a top-level object carrying the current
 * conditions, a city record, and two lists of daily and hourly entries, each entry type being a
 * static nested class that can be created without an outer instance. No method computes anything;
 * every getter returns its field exactly as stored and every setter replaces it, so whatever code
 * fills the object decides what it contains. No constructor is declared anywhere, so every field
 * starts as null, and numbers use Integer or Double wrappers, so an unset value stays null rather
 * than becoming zero. The toString methods call into each other to build a nested text dump.
 */
package com.jalnenor.weather.network.common.bean.response;

import java.util.List;

/**
 * 天气信息的请求返回
 */
public class WeatherInfoResponse {

    /**
     * 当前气象
     */
    private CurrentBean current;

    /**
     * 天气预测信息
     */
    private List<DailyBean> daily;

    /**
     * 市区信息
     */
    private CityBean city;

    /**
     * 逐小时气象
     */
    private List<HourlyBean> hourly;

    /**
     * Returns null until setCurrent is called, because the field has no initializer, so callers
     * reaching into it for values such as the temperature must check for null first.
     */
    public CurrentBean getCurrent() {
        return current;
    }

    public void setCurrent(CurrentBean current) {
        this.current = current;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes this response; before setDaily runs the result is null, which callers must treat
     * differently from an empty list.
     */
    public List<DailyBean> getDaily() {
        return daily;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here as well; passing null is accepted and clears the field.
     */
    public void setDaily(List<DailyBean> daily) {
        this.daily = daily;
    }

    /**
     * Same sharing rules as getDaily: the live list or null, with entries in the order they had
     * when set, since nothing in this class sorts them.
     */
    public List<HourlyBean> getHourly() {
        return hourly;
    }

    /**
     * Stores the reference as given; no copy, no null check and no ordering is applied.
     */
    public void setHourly(List<HourlyBean> hourly) {
        this.hourly = hourly;
    }

    /**
     * Null means no city was ever set; the same holds for the other three top-level fields.
     */
    public CityBean getCity() {
        return city;
    }

    public void setCity(CityBean city) {
        this.city = city;
    }

    @Override
    public String toString() {
        return "WeatherInfoResponse{" +
                "current=" + current +
                ", daily=" + daily +
                ", hourly=" + hourly +
                '}';
    }

    /**
     * 当前气象
     */
    public static class CurrentBean {
        /**
         * Every field is a wrapper type or String, so an unset value reads back as null;
         * auto-unboxing such a null into int or double throws NullPointerException. The underscore
         * names are also the accessor names (getObs_time, setPrecip_1h), so renaming a field
         * changes the methods that callers, and any mapper that matches by name, may rely on.
         */
        private Double dewpoint;
        private Integer humidity;
        private Integer icon;
        private Integer mslp;
        /**
         * Kept as raw text; nothing here parses or validates it, so the format is whatever the
         * setter received, and code that compares observation times must parse it itself.
         */
        private String obs_time;
        private Double precip_1h;
        private Double real_feel;
        private Double temp;
        private Integer uvi;
        private Integer vis;
        private String weather;
        /**
         * weather holds text and weather_id a number, and nothing keeps the two consistent; each
         * setter changes only its own field.
         */
        private Integer weather_id;
        /**
         * wind_degrees, wind_dir and wind_dir_id are set independently, so updating one without
         * the others can leave them disagreeing.
         */
        private Integer wind_degrees;
        private String wind_dir;
        private Integer wind_dir_id;
        /**
         * Integer here and in HourlyBean, while DailyBean stores its day and night wind levels as
         * String, so code that treats levels from both sources alike must convert one of them.
         */
        private Integer wind_level;
        private Double wspd;

        public Double getDewpoint() {
            return dewpoint;
        }

        public void setDewpoint(Double dewpoint) {
            this.dewpoint = dewpoint;
        }

        public Integer getHumidity() {
            return humidity;
        }

        public void setHumidity(Integer humidity) {
            this.humidity = humidity;
        }

        public Integer getIcon() {
            return icon;
        }

        public void setIcon(Integer icon) {
            this.icon = icon;
        }

        public Integer getMslp() {
            return mslp;
        }

        public void setMslp(Integer mslp) {
            this.mslp = mslp;
        }

        /**
         * Returns the stored string unchanged, or null when unset; no time zone or format is
         * applied here.
         */
        public String getObs_time() {
            return obs_time;
        }

        public void setObs_time(String obs_time) {
            this.obs_time = obs_time;
        }

        public Double getPrecip_1h() {
            return precip_1h;
        }

        public void setPrecip_1h(Double precip_1h) {
            this.precip_1h = precip_1h;
        }

        public Double getReal_feel() {
            return real_feel;
        }

        public void setReal_feel(Double real_feel) {
            this.real_feel = real_feel;
        }

        /**
         * May return null; for example, double t = getTemp(); throws NullPointerException when no
         * temperature was set, so test for null or supply a default first.
         */
        public Double getTemp() {
            return temp;
        }

        public void setTemp(Double temp) {
            this.temp = temp;
        }

        public Integer getUvi() {
            return uvi;
        }

        public void setUvi(Integer uvi) {
            this.uvi = uvi;
        }

        public Integer getVis() {
            return vis;
        }

        public void setVis(Integer vis) {
            this.vis = vis;
        }

        public String getWeather() {
            return weather;
        }

        public void setWeather(String weather) {
            this.weather = weather;
        }

        public Integer getWeather_id() {
            return weather_id;
        }

        public void setWeather_id(Integer weather_id) {
            this.weather_id = weather_id;
        }

        public Integer getWind_degrees() {
            return wind_degrees;
        }

        public void setWind_degrees(Integer wind_degrees) {
            this.wind_degrees = wind_degrees;
        }

        public String getWind_dir() {
            return wind_dir;
        }

        public void setWind_dir(String wind_dir) {
            this.wind_dir = wind_dir;
        }

        public Integer getWind_dir_id() {
            return wind_dir_id;
        }

        public void setWind_dir_id(Integer wind_dir_id) {
            this.wind_dir_id = wind_dir_id;
        }

        public Integer getWind_level() {
            return wind_level;
        }

        /**
         * Accepts null and any integer; no range is enforced, so validation, if needed, belongs to
         * the caller.
         */
        public void setWind_level(Integer wind_level) {
            this.wind_level = wind_level;
        }

        public Double getWspd() {
            return wspd;
        }

        public void setWspd(Double wspd) {
            this.wspd = wspd;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes and numbers are not, so a null String
            // prints as 'null' while a null number prints as null; for example, temp 21.5 with
            // weather unset gives temp=21.5 and weather='null'.
            return "CurrentBean{" +
                    "dewpoint=" + dewpoint +
                    ", humidity=" + humidity +
                    ", icon=" + icon +
                    ", mslp=" + mslp +
                    ", obs_time='" + obs_time + '\'' +
                    ", precip_1h=" + precip_1h +
                    ", real_feel=" + real_feel +
                    ", temp=" + temp +
                    ", uvi=" + uvi +
                    ", vis=" + vis +
                    ", weather='" + weather + '\'' +
                    ", weather_id=" + weather_id +
                    ", wind_degrees=" + wind_degrees +
                    ", wind_dir='" + wind_dir + '\'' +
                    ", wind_dir_id=" + wind_dir_id +
                    ", wind_level=" + wind_level +
                    ", wspd=" + wspd +
                    '}';
        }
    }

    /**
     * 天气预测信息
     */
    public static class DailyBean {
        /**
         * Like CurrentBean, every field is nullable. Day and night values come in parallel pairs
         * (icon_day and icon_night, weather_day and weather_night, wspd_day and wspd_night, and so
         * on) whose setters are separate, so one half of a pair can be filled while the other
         * stays null.
         */
        private String get_time;
        private Integer humidity;
        private Integer icon_day;
        private Integer icon_night;
        /**
         * Moon and sun rise, set and phase values are plain strings; nothing here parses them or
         * checks that a rise comes before a set.
         */
        private String moon_down;
        private String moon_phase;
        private String moon_rise;
        private Integer mslp;
        private Integer pop;
        /**
         * Stored as text, not as a date type, so sorting entries by this field orders them
         * lexically, which matches date order only when every value uses the same zero-padded
         * layout.
         */
        private String predict_date;
        private Double qpf;
        private Double sol_ir_day;
        private Double sol_ir_night;
        private String sun_down;
        private String sun_rise;
        /**
         * temp_high and temp_low have independent setters, and nothing checks that the low does
         * not exceed the high.
         */
        private Double temp_high;
        private Double temp_low;
        /**
         * get_time and update_time are separate strings with no link between them; each keeps
         * whatever its setter received.
         */
        private String update_time;
        private Integer uvi;
        private String weather_day;
        private Integer weather_id_day;
        private Integer weather_id_night;
        private String weather_night;
        private Integer wind_degrees_day;
        private Integer wind_degrees_night;
        private String wind_dir_day;
        private Integer wind_dir_id_day;
        private Integer wind_dir_id_night;
        private String wind_dir_night;
        /**
         * String, unlike the Integer wind_level in CurrentBean and HourlyBean. Converting with
         * Integer.parseInt turns a value such as "3" into 3, but a null or non-numeric value makes
         * parseInt throw, so the conversion needs a guard.
         */
        private String wind_level_day;
        private String wind_level_night;
        private Double wspd_day;
        private Double wspd_night;

        public String getGet_time() {
            return get_time;
        }

        public void setGet_time(String get_time) {
            this.get_time = get_time;
        }

        public Integer getHumidity() {
            return humidity;
        }

        public void setHumidity(Integer humidity) {
            this.humidity = humidity;
        }

        public Integer getIcon_day() {
            return icon_day;
        }

        public void setIcon_day(Integer icon_day) {
            this.icon_day = icon_day;
        }

        public Integer getIcon_night() {
            return icon_night;
        }

        public void setIcon_night(Integer icon_night) {
            this.icon_night = icon_night;
        }

        public String getMoon_down() {
            return moon_down;
        }

        public void setMoon_down(String moon_down) {
            this.moon_down = moon_down;
        }

        public String getMoon_phase() {
            return moon_phase;
        }

        public void setMoon_phase(String moon_phase) {
            this.moon_phase = moon_phase;
        }

        public String getMoon_rise() {
            return moon_rise;
        }

        public void setMoon_rise(String moon_rise) {
            this.moon_rise = moon_rise;
        }

        public Integer getMslp() {
            return mslp;
        }

        public void setMslp(Integer mslp) {
            this.mslp = mslp;
        }

        public Integer getPop() {
            return pop;
        }

        public void setPop(Integer pop) {
            this.pop = pop;
        }

        public String getPredict_date() {
            return predict_date;
        }

        public void setPredict_date(String predict_date) {
            this.predict_date = predict_date;
        }

        public Double getQpf() {
            return qpf;
        }

        public void setQpf(Double qpf) {
            this.qpf = qpf;
        }

        public Double getSol_ir_day() {
            return sol_ir_day;
        }

        public void setSol_ir_day(Double sol_ir_day) {
            this.sol_ir_day = sol_ir_day;
        }

        public Double getSol_ir_night() {
            return sol_ir_night;
        }

        public void setSol_ir_night(Double sol_ir_night) {
            this.sol_ir_night = sol_ir_night;
        }

        public String getSun_down() {
            return sun_down;
        }

        public void setSun_down(String sun_down) {
            this.sun_down = sun_down;
        }

        public String getSun_rise() {
            return sun_rise;
        }

        public void setSun_rise(String sun_rise) {
            this.sun_rise = sun_rise;
        }

        /**
         * Returns a Double that may be null, with the same unboxing hazard as CurrentBean.getTemp.
         */
        public Double getTemp_high() {
            return temp_high;
        }

        public void setTemp_high(Double temp_high) {
            this.temp_high = temp_high;
        }

        public Double getTemp_low() {
            return temp_low;
        }

        public void setTemp_low(Double temp_low) {
            this.temp_low = temp_low;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public Integer getUvi() {
            return uvi;
        }

        public void setUvi(Integer uvi) {
            this.uvi = uvi;
        }

        public String getWeather_day() {
            return weather_day;
        }

        public void setWeather_day(String weather_day) {
            this.weather_day = weather_day;
        }

        public Integer getWeather_id_day() {
            return weather_id_day;
        }

        public void setWeather_id_day(Integer weather_id_day) {
            this.weather_id_day = weather_id_day;
        }

        public Integer getWeather_id_night() {
            return weather_id_night;
        }

        public void setWeather_id_night(Integer weather_id_night) {
            this.weather_id_night = weather_id_night;
        }

        public String getWeather_night() {
            return weather_night;
        }

        public void setWeather_night(String weather_night) {
            this.weather_night = weather_night;
        }

        public Integer getWind_degrees_day() {
            return wind_degrees_day;
        }

        public void setWind_degrees_day(Integer wind_degrees_day) {
            this.wind_degrees_day = wind_degrees_day;
        }

        public Integer getWind_degrees_night() {
            return wind_degrees_night;
        }

        public void setWind_degrees_night(Integer wind_degrees_night) {
            this.wind_degrees_night = wind_degrees_night;
        }

        public String getWind_dir_day() {
            return wind_dir_day;
        }

        public void setWind_dir_day(String wind_dir_day) {
            this.wind_dir_day = wind_dir_day;
        }

        public Integer getWind_dir_id_day() {
            return wind_dir_id_day;
        }

        public void setWind_dir_id_day(Integer wind_dir_id_day) {
            this.wind_dir_id_day = wind_dir_id_day;
        }

        public Integer getWind_dir_id_night() {
            return wind_dir_id_night;
        }

        public void setWind_dir_id_night(Integer wind_dir_id_night) {
            this.wind_dir_id_night = wind_dir_id_night;
        }

        public String getWind_dir_night() {
            return wind_dir_night;
        }

        public void setWind_dir_night(String wind_dir_night) {
            this.wind_dir_night = wind_dir_night;
        }

        /**
         * Returns the text as stored; callers that compare it with an hourly or current wind_level
         * must convert it first, as described at the field.
         */
        public String getWind_level_day() {
            return wind_level_day;
        }

        public void setWind_level_day(String wind_level_day) {
            this.wind_level_day = wind_level_day;
        }

        public String getWind_level_night() {
            return wind_level_night;
        }

        public void setWind_level_night(String wind_level_night) {
            this.wind_level_night = wind_level_night;
        }

        public Double getWspd_day() {
            return wspd_day;
        }

        public void setWspd_day(Double wspd_day) {
            this.wspd_day = wspd_day;
        }

        public Double getWspd_night() {
            return wspd_night;
        }

        public void setWspd_night(Double wspd_night) {
            this.wspd_night = wspd_night;
        }

        @Override
        public String toString() {
            // Prints every field in declaration order and quotes the string fields, so a day wind
            // level shows as wind_level_day='3', while an hourly one shows as wind_level=3, which
            // reveals the type difference in logged output.
            return "DailyBean{" +
                    "get_time='" + get_time + '\'' +
                    ", humidity=" + humidity +
                    ", icon_day=" + icon_day +
                    ", icon_night=" + icon_night +
                    ", moon_down='" + moon_down + '\'' +
                    ", moon_phase='" + moon_phase + '\'' +
                    ", moon_rise='" + moon_rise + '\'' +
                    ", mslp=" + mslp +
                    ", pop=" + pop +
                    ", predict_date='" + predict_date + '\'' +
                    ", qpf=" + qpf +
                    ", sol_ir_day=" + sol_ir_day +
                    ", sol_ir_night=" + sol_ir_night +
                    ", sun_down='" + sun_down + '\'' +
                    ", sun_rise='" + sun_rise + '\'' +
                    ", temp_high=" + temp_high +
                    ", temp_low=" + temp_low +
                    ", update_time='" + update_time + '\'' +
                    ", uvi=" + uvi +
                    ", weather_day='" + weather_day + '\'' +
                    ", weather_id_day=" + weather_id_day +
                    ", weather_id_night=" + weather_id_night +
                    ", weather_night='" + weather_night + '\'' +
                    ", wind_degrees_day=" + wind_degrees_day +
                    ", wind_degrees_night=" + wind_degrees_night +
                    ", wind_dir_day='" + wind_dir_day + '\'' +
                    ", wind_dir_id_day=" + wind_dir_id_day +
                    ", wind_dir_id_night=" + wind_dir_id_night +
                    ", wind_dir_night='" + wind_dir_night + '\'' +
                    ", wind_level_day='" + wind_level_day + '\'' +
                    ", wind_level_night='" + wind_level_night + '\'' +
                    ", wspd_day=" + wspd_day +
                    ", wspd_night=" + wspd_night +
                    '}';
        }
    }


    /**
     * 市区信息
     */
    public static class CityBean {
        /**
         * Names come in local and en pairs (name and enname, country_name and country_enname,
         * region_name and region_enname, parent_names and parent_ennames) with independent
         * setters, so either half can be null while the other is filled.
         */
        private String country_code;
        private String country_enname;
        private String country_name;
        private String enname;
        /**
         * Because id is an Integer, comparing two cities' ids with == compares boxed objects and
         * can give false for equal values outside the cached range of -128 to 127; compare them
         * with equals instead.
         */
        private Integer id;
        /**
         * Stored as Double with no range check; nothing here rejects values outside the usual
         * bounds of plus or minus 90 and 180 degrees.
         */
        private Double latitude;
        private Double longtitude;
        private String name;
        private String parent_ennames;
        /**
         * A single String, not a list; any separator inside it is kept exactly as received, so
         * splitting it is left to the caller.
         */
        private String parent_names;
        private String region_enname;
        private String region_name;
        /**
         * time_zone is a number and time_zone_name is text, with no link kept between them;
         * nothing here turns either into a java.time zone.
         */
        private Integer time_zone;
        private String time_zone_name;

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getCountry_enname() {
            return country_enname;
        }

        public void setCountry_enname(String country_enname) {
            this.country_enname = country_enname;
        }

        public String getCountry_name() {
            return country_name;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public String getEnname() {
            return enname;
        }

        public void setEnname(String enname) {
            this.enname = enname;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        /**
         * Returns the field under its name as spelled; the getter and setter names follow that
         * spelling, so callers must use them exactly.
         */
        public Double getLongtitude() {
            return longtitude;
        }

        public void setLongtitude(Double longtitude) {
            this.longtitude = longtitude;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParent_ennames() {
            return parent_ennames;
        }

        public void setParent_ennames(String parent_ennames) {
            this.parent_ennames = parent_ennames;
        }

        public String getParent_names() {
            return parent_names;
        }

        public void setParent_names(String parent_names) {
            this.parent_names = parent_names;
        }

        public String getRegion_enname() {
            return region_enname;
        }

        public void setRegion_enname(String region_enname) {
            this.region_enname = region_enname;
        }

        public String getRegion_name() {
            return region_name;
        }

        public void setRegion_name(String region_name) {
            this.region_name = region_name;
        }

        /**
         * Returns a boxed Integer that may be null; arithmetic on it unboxes and throws
         * NullPointerException when unset.
         */
        public Integer getTime_zone() {
            return time_zone;
        }

        public void setTime_zone(Integer time_zone) {
            this.time_zone = time_zone;
        }

        public String getTime_zone_name() {
            return time_zone_name;
        }

        public void setTime_zone_name(String time_zone_name) {
            this.time_zone_name = time_zone_name;
        }

        @Override
        public String toString() {
            // Includes every CityBean field; because the response's toString leaves the city out,
            // call this method directly to see the city's contents.
            return "CityBean{" +
                    "country_code='" + country_code + '\'' +
                    ", country_enname='" + country_enname + '\'' +
                    ", country_name='" + country_name + '\'' +
                    ", enname='" + enname + '\'' +
                    ", id=" + id +
                    ", latitude=" + latitude +
                    ", longtitude=" + longtitude +
                    ", name='" + name + '\'' +
                    ", parent_ennames='" + parent_ennames + '\'' +
                    ", parent_names='" + parent_names + '\'' +
                    ", region_enname='" + region_enname + '\'' +
                    ", region_name='" + region_name + '\'' +
                    ", time_zone=" + time_zone +
                    ", time_zone_name='" + time_zone_name + '\'' +
                    '}';
        }
    }

    /**
     * 逐小时气象
     */
    public static class HourlyBean {
        /**
         * Each entry carries its time in three separate fields, predict_date, predict_hour and
         * predict_time, which have independent setters; nothing here derives one from another or
         * checks that they agree, so code needing one instant should pick a single source.
         */
        private Integer day;
        private Double dewpoint;
        private Integer humidity;
        private Integer icon;
        private Integer mslp;
        private Integer pop;
        private String predict_date;
        /**
         * Sorting entries by predict_hour alone ignores predict_date, so entries from different
         * dates that share an hour value would interleave; sort by both when a list spans more
         * than one date.
         */
        private Integer predict_hour;
        private String predict_time;
        private Double qpf;
        private Double real_feel;
        private Integer sky;
        /**
         * Nullable like every other field; a missing value stays null rather than reading as zero.
         */
        private Double snow;
        private Double sol_ir;
        private Double temp;
        private Integer uvi;
        private String weather;
        private Integer weather_id;
        private Integer wind_degrees;
        private String wind_dir;
        private Integer wind_dir_id;
        private Integer wind_level;
        private Double wspd;

        public Integer getDay() {
            return day;
        }

        public void setDay(Integer day) {
            this.day = day;
        }

        public Double getDewpoint() {
            return dewpoint;
        }

        public void setDewpoint(Double dewpoint) {
            this.dewpoint = dewpoint;
        }

        public Integer getHumidity() {
            return humidity;
        }

        public void setHumidity(Integer humidity) {
            this.humidity = humidity;
        }

        public Integer getIcon() {
            return icon;
        }

        public void setIcon(Integer icon) {
            this.icon = icon;
        }

        public Integer getMslp() {
            return mslp;
        }

        public void setMslp(Integer mslp) {
            this.mslp = mslp;
        }

        public Integer getPop() {
            return pop;
        }

        public void setPop(Integer pop) {
            this.pop = pop;
        }

        public String getPredict_date() {
            return predict_date;
        }

        public void setPredict_date(String predict_date) {
            this.predict_date = predict_date;
        }

        /**
         * Returns a boxed Integer; comparing two hours with == compares objects, so use equals or
         * unbox after a null check.
         */
        public Integer getPredict_hour() {
            return predict_hour;
        }

        public void setPredict_hour(Integer predict_hour) {
            this.predict_hour = predict_hour;
        }

        public String getPredict_time() {
            return predict_time;
        }

        public void setPredict_time(String predict_time) {
            this.predict_time = predict_time;
        }

        public Double getQpf() {
            return qpf;
        }

        public void setQpf(Double qpf) {
            this.qpf = qpf;
        }

        public Double getReal_feel() {
            return real_feel;
        }

        public void setReal_feel(Double real_feel) {
            this.real_feel = real_feel;
        }

        public Integer getSky() {
            return sky;
        }

        public void setSky(Integer sky) {
            this.sky = sky;
        }

        public Double getSnow() {
            return snow;
        }

        public void setSnow(Double snow) {
            this.snow = snow;
        }

        public Double getSol_ir() {
            return sol_ir;
        }

        public void setSol_ir(Double sol_ir) {
            this.sol_ir = sol_ir;
        }

        public Double getTemp() {
            return temp;
        }

        public void setTemp(Double temp) {
            this.temp = temp;
        }

        public Integer getUvi() {
            return uvi;
        }

        public void setUvi(Integer uvi) {
            this.uvi = uvi;
        }

        public String getWeather() {
            return weather;
        }

        public void setWeather(String weather) {
            this.weather = weather;
        }

        public Integer getWeather_id() {
            return weather_id;
        }

        public void setWeather_id(Integer weather_id) {
            this.weather_id = weather_id;
        }

        public Integer getWind_degrees() {
            return wind_degrees;
        }

        public void setWind_degrees(Integer wind_degrees) {
            this.wind_degrees = wind_degrees;
        }

        public String getWind_dir() {
            return wind_dir;
        }

        public void setWind_dir(String wind_dir) {
            this.wind_dir = wind_dir;
        }

        public Integer getWind_dir_id() {
            return wind_dir_id;
        }

        public void setWind_dir_id(Integer wind_dir_id) {
            this.wind_dir_id = wind_dir_id;
        }

        public Integer getWind_level() {
            return wind_level;
        }

        public void setWind_level(Integer wind_level) {
            this.wind_level = wind_level;
        }

        public Double getWspd() {
            return wspd;
        }

        /**
         * Stores the value as given, null included; like every setter in this file it neither
         * validates nor touches any related field.
         */
        public void setWspd(Double wspd) {
            this.wspd = wspd;
        }

        @Override
        public String toString() {
            // Uses the same quoting rule as the other toString methods; for example, predict_hour
            // 14 with predict_time unset prints predict_hour=14 and predict_time='null'.
            return "HourlyBean{" +
                    "day=" + day +
                    ", dewpoint=" + dewpoint +
                    ", humidity=" + humidity +
                    ", icon=" + icon +
                    ", mslp=" + mslp +
                    ", pop=" + pop +
                    ", predict_date='" + predict_date + '\'' +
                    ", predict_hour=" + predict_hour +
                    ", predict_time='" + predict_time + '\'' +
                    ", qpf=" + qpf +
                    ", real_feel=" + real_feel +
                    ", sky=" + sky +
                    ", snow=" + snow +
                    ", sol_ir=" + sol_ir +
                    ", temp=" + temp +
                    ", uvi=" + uvi +
                    ", weather='" + weather + '\'' +
                    ", weather_id=" + weather_id +
                    ", wind_degrees=" + wind_degrees +
                    ", wind_dir='" + wind_dir + '\'' +
                    ", wind_dir_id=" + wind_dir_id +
                    ", wind_level=" + wind_level +
                    ", wspd=" + wspd +
                    '}';
        }
    }
}
