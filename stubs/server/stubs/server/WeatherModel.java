/*
 * Stand-in for the outside weather service's data (used by WeatherServer): the city table from
 * data/cities.csv, and weather computed from a city's coordinates, the date and the language.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the city table into City records in file order, then answers three kinds of query from
 * that list: nearest() by great-circle distance, search() by name substring, and weather(), which
 * builds the whole JSON "data" tree. Every weather figure comes from noise(), a hash of the city's
 * rounded coordinates, the local date and a per-purpose salt. A given place and day therefore
 * always yield the same condition, temperatures, humidity and so on. The `now` argument only
 * selects the local date, the current time and the hour window. Sun and moon times come from the
 * day-of-year solar formulas, not from the noise.
 */
public class WeatherModel {

    public static final class City {
        public int id;
        public String name, enName, country, countryEn, province, provinceEn;
        public double lat, lon;
        public ZoneOffset offset;

        String name(boolean zh) {
            return zh ? name : enName;
        }
    }

    /**
     * Conditions: icon codes 0..8 and the weather_id each sends (see getBgIndexByWeatherIdAndTime).
     */
    enum Cond {
        SUNNY(0, 1, 1, "Sunny", "Clear", "晴", 1.0),
        PARTLY_CLOUDY(2, 3, 8, "Partly Cloudy", "Partly Cloudy", "多云", 0.8),
        OVERCAST(4, 4, 36, "Overcast", "Overcast", "阴", 0.4),
        LIGHT_RAIN(5, 5, 15, "Light Rain", "Light Rain", "小雨", 0.3),
        THUNDERSTORM(6, 6, 37, "Thunderstorm", "Thunderstorm", "雷阵雨", 0.3),
        SNOW(7, 7, 58, "Snow", "Snow", "雪", 0.4),
        FOG(8, 8, 29, "Fog", "Fog", "雾", 0.5);

        final int iconDay, iconNight, weatherId;
        final String enDay, enNight, zh;
        final double sunFactor;

        Cond(int iconDay, int iconNight, int weatherId, String enDay, String enNight, String zh, double sunFactor) {
            this.iconDay = iconDay;
            this.iconNight = iconNight;
            this.weatherId = weatherId;
            this.enDay = enDay;
            this.enNight = enNight;
            this.zh = zh;
            this.sunFactor = sunFactor;
        }

        int icon(boolean day) {
            return day ? iconDay : iconNight;
        }

        String word(boolean day, boolean zhLang) {
            return zhLang ? zh : (day ? enDay : enNight);
        }
    }

    private static final String[] WIND_EN = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final String[] WIND_ZH = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    private static final String[] MOON_PHASES = {"New", "WaxingCrescent", "First", "WaxingGibbous",
            "Full", "WaningGibbous", "Last", "WaningCrescent"};
    private static final double SYNODIC_MONTH = 29.530588853;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private final List<City> cities = new ArrayList<>();

    /** Reads the CSV text of data/cities.csv; lines starting with '#' are comments. */
    public WeatherModel(String csv) {
        for (String line : csv.split("\\r?\\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            City c = new City();
            c.id = Integer.parseInt(f[0].trim());
            c.name = f[1].trim();
            c.enName = f[2].trim();
            c.country = f[3].trim();
            c.countryEn = f[4].trim();
            c.province = f[5].trim();
            c.provinceEn = f[6].trim();
            c.lat = Double.parseDouble(f[7].trim());
            c.lon = Double.parseDouble(f[8].trim());
            c.offset = ZoneOffset.ofTotalSeconds((int) Math.round(Double.parseDouble(f[9].trim()) * 3600));
            cities.add(c);
        }
    }

    public List<City> cities() {
        return cities;
    }

    public static boolean isChinese(String language) {
        return language != null && language.toLowerCase(Locale.ROOT).startsWith("zh");
    }

    /** The table city with the shortest great-circle distance. */
    public City nearest(double lat, double lon) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City c : cities) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(c.lat);
            double dp = p2 - p1, dl = Math.toRadians(c.lon - lon);
            double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                    + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            double d = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    /** Case-insensitive substring match on the name, and on the English name unless zh. */
    public List<City> search(String keywords, boolean zh, int size) {
        List<City> result = new ArrayList<>();
        String kw = keywords == null ? "" : keywords.trim().toLowerCase(Locale.ROOT);
        if (kw.isEmpty()) {
            return result;
        }
        for (City c : cities) {
            boolean match = c.name.toLowerCase(Locale.ROOT).contains(kw)
                    || (!zh && c.enName.toLowerCase(Locale.ROOT).contains(kw));
            if (match && (size <= 0 || result.size() < size)) {
                result.add(c);
            }
        }
        return result;
    }

    public JsonObject searchEntry(City c, boolean zh) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name(zh));
        o.addProperty("country_name", zh ? c.country : c.countryEn);
        o.addProperty("parent_names", zh ? c.province : c.provinceEn);
        o.addProperty("latitude", c.lat);
        o.addProperty("longtitude", c.lon);
        return o;
    }

    /** The "data" of a weather answer: city, current, daily (16 days from yesterday), hourly (24 h). */
    public JsonObject weather(City c, Instant now, boolean zh) {
        LocalDateTime local = LocalDateTime.ofInstant(now, c.offset).truncatedTo(ChronoUnit.MINUTES);
        LocalDate today = local.toLocalDate();

        JsonObject city = searchEntry(c, zh);
        city.addProperty("enname", c.enName);
        city.addProperty("country_enname", c.countryEn);
        city.addProperty("parent_ennames", c.provinceEn);
        city.addProperty("time_zone_name", "GMT" + (c.offset.getTotalSeconds() == 0 ? "" : c.offset.getId()));

        boolean dayNow = isDay(c, local);
        Cond cond = cond(c, today, dayNow);
        double temp = Math.round(tempAt(c, local));
        double wspd = Math.round((1 + noise(c, today, 5) * 7 + (cond == Cond.THUNDERSTORM ? 3 : 0)) * 10) / 10.0;
        int windDegrees = (int) (noise(c, today, 6) * 360);
        int humidity = humidity(c, today, cond);
        JsonObject current = new JsonObject();
        current.addProperty("obs_time", local.format(DATE_TIME));
        current.addProperty("temp", temp);
        current.addProperty("weather", cond.word(dayNow, zh));
        current.addProperty("weather_id", cond.weatherId);
        current.addProperty("icon", cond.icon(dayNow));
        current.addProperty("humidity", humidity);
        current.addProperty("mslp", 1013 + mslpShift(cond) + (int) Math.round(noise(c, today, 7) * 6 - 3));
        current.addProperty("uvi", (int) Math.round(uvIndex(c, now) * cond.sunFactor));
        current.addProperty("vis", visibility(c, today, cond));
        current.addProperty("wind_degrees", windDegrees);
        current.addProperty("wind_dir_id", windSector(windDegrees));
        current.addProperty("wind_dir", (zh ? WIND_ZH : WIND_EN)[windSector(windDegrees)]);
        current.addProperty("wind_level", beaufort(wspd));
        current.addProperty("wspd", wspd);
        current.addProperty("real_feel", (double) Math.round(apparentTemperature(temp, humidity, wspd)));

        JsonArray daily = new JsonArray();
        for (int i = -1; i < 15; i++) {
            LocalDate d = today.plusDays(i);
            LocalDateTime[] sun = sunTimes(c, d);
            double moonAge = moonAge(d);
            LocalDateTime moonRise = sun[0].plusMinutes(Math.round(moonAge / SYNODIC_MONTH * 24 * 60));
            Cond day = cond(c, d, true);
            Cond night = cond(c, d, false);
            JsonObject o = new JsonObject();
            o.addProperty("predict_date", d.format(DATE));
            o.addProperty("icon_day", day.icon(true));
            o.addProperty("icon_night", night.icon(false));
            o.addProperty("weather_day", day.word(true, zh));
            o.addProperty("weather_night", night.word(false, zh));
            o.addProperty("weather_id_day", day.weatherId);
            o.addProperty("weather_id_night", night.weatherId);
            o.addProperty("temp_high", (double) Math.round(high(c, d)));
            o.addProperty("temp_low", (double) Math.round(low(c, d)));
            o.addProperty("pop", pop(c, d, day));
            o.addProperty("moon_phase", MOON_PHASES[(int) Math.floor(moonAge / SYNODIC_MONTH * 8 + 0.5) % 8]);
            o.addProperty("sun_rise", sun[0].format(DATE_TIME));
            o.addProperty("sun_down", sun[1].format(DATE_TIME));
            o.addProperty("moon_rise", moonRise.format(DATE_TIME));
            o.addProperty("moon_down", moonRise.plusMinutes(745).format(DATE_TIME));
            daily.add(o);
        }

        JsonArray hourly = new JsonArray();
        LocalDateTime hour = local.truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
            boolean day = isDay(c, hour);
            Cond hc = cond(c, hour.toLocalDate(), day);
            JsonObject o = new JsonObject();
            o.addProperty("predict_time", hour.format(DATE_TIME));
            o.addProperty("predict_date", hour.toLocalDate().format(DATE));
            o.addProperty("predict_hour", hour.getHour());
            o.addProperty("temp", (double) Math.round(tempAt(c, hour)));
            o.addProperty("icon", hc.icon(day));
            o.addProperty("weather", hc.word(day, zh));
            o.addProperty("weather_id", hc.weatherId);
            o.addProperty("day", day ? 1 : 0);
            hourly.add(o);
        }

        JsonObject data = new JsonObject();
        data.add("city", city);
        data.add("current", current);
        data.add("daily", daily);
        data.add("hourly", hourly);
        return data;
    }

    // ---- weather derived from coordinates and date ----

    /** Deterministic value in [0, 1) for a place, a day and a purpose. */
    private static double noise(City c, LocalDate d, int salt) {
        long x = Math.round(c.lat * 100) * 0x9E3779B97F4A7C15L + Math.round(c.lon * 100) * 0xC2B2AE3D27D4EB4FL
                + d.toEpochDay() * 0x165667B19E3779F9L + salt * 0x27D4EB2F165667C5L;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        x = x ^ (x >>> 31);
        return (x >>> 11) * 0x1.0p-53;
    }

    /** Climate mean: colder towards the poles, seasonal swing opposite in the south. */
    private static double climate(City c, LocalDate d) {
        double absLat = Math.abs(c.lat);
        double season = Math.signum(c.lat) * Math.cos(2 * Math.PI * (d.getDayOfYear() - 200) / 365.25);
        return 28 - 0.004 * absLat * absLat - 0.08 * absLat + 0.15 * absLat * season;
    }

    private static double mean(City c, LocalDate d) {
        return climate(c, d) + (noise(c, d, 3) - 0.5) * 6;
    }

    private static double range(City c, LocalDate d) {
        double r = 6 + noise(c, d, 4) * 6;
        return cond(c, d, true).sunFactor < 0.8 ? r * 0.6 : r;
    }

    private static double high(City c, LocalDate d) {
        return mean(c, d) + range(c, d) / 2;
    }

    private static double low(City c, LocalDate d) {
        return mean(c, d) - range(c, d) / 2;
    }

    /** Lowest at 05:00 (the day's low), highest at 15:00 (the day's high), cosine in between. */
    private static double tempAt(City c, LocalDateTime t) {
        LocalDate d = t.toLocalDate();
        double h = t.getHour() + t.getMinute() / 60.0;
        if (h < 5) {
            return low(c, d) + (high(c, d.minusDays(1)) - low(c, d)) * (1 + Math.cos(Math.PI * (h + 9) / 14)) / 2;
        } else if (h <= 15) {
            return low(c, d) + (high(c, d) - low(c, d)) * (1 - Math.cos(Math.PI * (h - 5) / 10)) / 2;
        }
        return low(c, d.plusDays(1)) + (high(c, d) - low(c, d.plusDays(1))) * (1 + Math.cos(Math.PI * (h - 15) / 14)) / 2;
    }

    private static Cond cond(City c, LocalDate d, boolean day) {
        double wet = noise(c, d, day ? 1 : 2);
        double dayMean = climate(c, d);
        boolean cold = dayMean < 3;
        if (wet < 0.32) {
            return Cond.SUNNY;
        } else if (wet < 0.52) {
            return Cond.PARTLY_CLOUDY;
        } else if (wet < 0.66) {
            return Cond.OVERCAST;
        } else if (wet < 0.84) {
            return cold ? Cond.SNOW : Cond.LIGHT_RAIN;
        } else if (wet < 0.92) {
            return cold ? Cond.SNOW : (dayMean > 15 ? Cond.THUNDERSTORM : Cond.LIGHT_RAIN);
        }
        return Cond.FOG;
    }

    private static int humidity(City c, LocalDate d, Cond cond) {
        int base = cond == Cond.SUNNY ? 35 : cond == Cond.PARTLY_CLOUDY ? 45 : cond == Cond.OVERCAST ? 60
                : cond == Cond.FOG ? 85 : 75;
        return base + (int) (noise(c, d, 8) * 15);
    }

    private static int mslpShift(Cond cond) {
        switch (cond) {
            case SUNNY: return 8;
            case PARTLY_CLOUDY: return 3;
            case OVERCAST: return -2;
            case LIGHT_RAIN: return -8;
            case THUNDERSTORM: return -10;
            case SNOW: return -5;
            default: return 2;
        }
    }

    private static int visibility(City c, LocalDate d, Cond cond) {
        double n = noise(c, d, 9);
        switch (cond) {
            case SUNNY: return 20000 + (int) (n * 10000);
            case PARTLY_CLOUDY: return 15000 + (int) (n * 10000);
            case OVERCAST: return 10000 + (int) (n * 5000);
            case LIGHT_RAIN: return 4000 + (int) (n * 4000);
            case THUNDERSTORM: return 3000 + (int) (n * 3000);
            case SNOW: return 1000 + (int) (n * 2000);
            default: return 200 + (int) (n * 700);
        }
    }

    private static int pop(City c, LocalDate d, Cond cond) {
        double n = noise(c, d, 10);
        switch (cond) {
            case SUNNY: return (int) (n * 10);
            case PARTLY_CLOUDY: return 5 + (int) (n * 15);
            case OVERCAST: return 20 + (int) (n * 20);
            case FOG: return 10 + (int) (n * 20);
            default: return 60 + (int) (n * 35);
        }
    }

    private static int windSector(int degrees) {
        return (int) Math.round(degrees / 45.0) % 8;
    }

    private static int beaufort(double wspd) {
        double[] limits = {0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};
        int level = 0;
        while (level < limits.length && wspd >= limits[level]) {
            level++;
        }
        return level;
    }

    /** Steadman's apparent temperature (shade): T + 0.33e - 0.70ws - 4. */
    private static double apparentTemperature(double t, int humidity, double wspd) {
        double e = humidity / 100.0 * 6.105 * Math.exp(17.27 * t / (237.7 + t));
        return t + 0.33 * e - 0.70 * wspd - 4.0;
    }

    // ---- sun and moon ----

    /** {declination (rad), equation of time (min)} for a day, NOAA's fractional-year formulas. */
    private static double[] solar(LocalDate d) {
        double g = 2 * Math.PI / 365 * (d.getDayOfYear() - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        return new double[]{decl, eqTime};
    }

    /** Local sunrise and sunset (zenith 90.833°); polar day 00:00:00-23:59:59, polar night both at noon. */
    static LocalDateTime[] sunTimes(City c, LocalDate d) {
        double[] s = solar(d);
        double lat = Math.toRadians(c.lat);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(s[0])) - Math.tan(lat) * Math.tan(s[0]);
        LocalDateTime midnight = d.atStartOfDay();
        double noon = 720 - 4 * c.lon - s[1] + c.offset.getTotalSeconds() / 60.0;
        if (cosHa < -1) {
            return new LocalDateTime[]{midnight, midnight.plusSeconds(86399)};
        } else if (cosHa > 1) {
            LocalDateTime n = midnight.plusSeconds(Math.round(noon * 60));
            return new LocalDateTime[]{n, n};
        }
        double ha = Math.toDegrees(Math.acos(cosHa));
        return new LocalDateTime[]{
                midnight.plusSeconds(Math.round((noon - 4 * ha) * 60)),
                midnight.plusSeconds(Math.round((noon + 4 * ha) * 60))};
    }

    private static boolean isDay(City c, LocalDateTime t) {
        LocalDateTime[] sun = sunTimes(c, t.toLocalDate());
        return !t.isBefore(sun[0]) && t.isBefore(sun[1]);
    }

    /** Clear-sky UV index from the sun's height now. */
    private static double uvIndex(City c, Instant now) {
        LocalDate utcDay = LocalDate.ofInstant(now, ZoneOffset.UTC);
        double[] s = solar(utcDay);
        double utcMinutes = (now.getEpochSecond() % 86400) / 60.0;
        double hourAngle = Math.toRadians((utcMinutes + s[1] + 4 * c.lon) / 4 - 180);
        double lat = Math.toRadians(c.lat);
        double cosZenith = Math.sin(lat) * Math.sin(s[0]) + Math.cos(lat) * Math.cos(s[0]) * Math.cos(hourAngle);
        return cosZenith <= 0 ? 0 : 12.5 * Math.pow(cosZenith, 2.5);
    }

    /** Days since the last new moon at the day's noon (reference new moon 2000-01-06 18:14 UTC). */
    private static double moonAge(LocalDate d) {
        double julianDay = d.toEpochDay() + 0.5 + 2440587.5;
        double age = (julianDay - 2451550.26) % SYNODIC_MONTH;
        return age < 0 ? age + SYNODIC_MONTH : age;
    }
}
