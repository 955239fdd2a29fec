/*
 * Tests single rules that the located city's weather rests on, each test standing alone. They
 * cover the weather API's success and failure codes, which daily entry counts as today, and the
 * background index table. They also cover where sunrise and sunset rows fall in the hourly list,
 * how BvProvider updates city rows, page rebinding, the moon's angle, and cancelling queued disk
 * work. The page tests build weather as JSON text in weatherJson and day, with each hourly
 * temperature equal to its hour offset, so a row's temperature gives its position.
 */
package com.jalnenor.weather;

import static com.jalnenor.weather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.activities.MojiWeatherNetWorkInfo;
import com.jalnenor.weather.adapters.WeatherPageAdapter;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.network.common.api.WeatherApiImp;
import com.jalnenor.weather.network.common.bean.request.WeatherInfoRequest;
import com.jalnenor.weather.network.common.bean.response.WeatherInfoResponse;
import com.jalnenor.weather.network.net.observer.NetworkObserver;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.ApplicationExecutors;
import com.jalnenor.weather.utils.WeatherInfoUtils;
import com.jalnenor.weather.views.BvSunMoonGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.WeatherServer;

/** The rules the located city's weather rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class WeatherRulesTest {

    @Test
    public void weatherRequestSucceedsOnlyWithZeroRcAndPassesOnTheFailureCode() throws Exception {
        // The same request runs three times: valid credentials, then a wrong token, then the right
        // token with a wrong password. Each waitFor blocks until the previous answer arrives, so
        // results keep that order.
        WeatherServer server = startServer();
        List<String> results = new ArrayList<>();
        Runnable request = () -> {
            WeatherInfoRequest weatherInfoRequest = new WeatherInfoRequest();
            weatherInfoRequest.setLat(40.7);
            weatherInfoRequest.setLon(-74.0);
            weatherInfoRequest.setLanguage("en-US");
            WeatherApiImp.getInstance().init(new MojiWeatherNetWorkInfo()).getWeatherInfo(weatherInfoRequest, new NetworkObserver<WeatherInfoResponse>() {
                @Override
                public void onSuccess(WeatherInfoResponse data) {
                    results.add(data.getCity().getName());
                }

                @Override
                public void onFailure(int code, String errMsg) {
                    results.add(code + " " + errMsg);
                }
            });
        };
        request.run();
        waitFor(() -> results.size() == 1);
        // Changing only the token the server expects makes the client's token mismatch; onFailure
        // receives the server's rc as its code.
        server.weatherToken = "another token";
        request.run();
        waitFor(() -> results.size() == 2);
        // The token is restored to the client's own before the password changes, so the third
        // failure comes from the key check alone.
        server.weatherToken = new MojiWeatherNetWorkInfo().getToken();
        server.weatherPassword = "another password";
        request.run();
        waitFor(() -> results.size() == 3);
        server.stop();
        assertEquals(Arrays.asList("New York", WeatherServer.RC_BAD_TOKEN + " invalid token", WeatherServer.RC_BAD_KEY + " invalid key"), results);
    }

    @Test
    public void todayIsTheDailyEntryOfTheObservationDateElseTheFirst() {
        String daily = ",daily:[{predict_date:'2026-03-09'},{predict_date:'2026-03-10'},{predict_date:'2026-03-11'}]}";
        // One second before midnight still belongs to 03-10 (index 1), and midnight belongs to
        // 03-11 (index 2), so only the date part counts. A date missing from the list, a missing
        // obs_time and null all give index 0.
        assertEquals(1, WeatherInfoUtils.getDailyTodayIndex("{current:{obs_time:'2026-03-10 23:59:00'}" + daily));
        assertEquals(2, WeatherInfoUtils.getDailyTodayIndex("{current:{obs_time:'2026-03-11 00:00:00'}" + daily));
        assertEquals(0, WeatherInfoUtils.getDailyTodayIndex("{current:{obs_time:'2026-04-01 12:00:00'}" + daily));
        assertEquals(0, WeatherInfoUtils.getDailyTodayIndex("{current:{}" + daily));
        assertEquals(0, WeatherInfoUtils.getDailyTodayIndex(null));
    }

    @Test
    public void backgroundFollowsWeatherGroupAndDayOrNight() {
        // Each triple is {weather code, day flag, expected background index}. Code 1 gives 1 with
        // day flag 1 but 6 with 0, so one code can map to two backgrounds.
        int[][] codeDayNightBg = {{1, 1, 1}, {1, 0, 6}, {81, 0, 6}, {13, 1, 5}, {36, 0, 5}, {15, 1, 3}, {15, 0, 5},
                {58, 1, 2}, {58, 0, 6}, {29, 1, 4}, {79, 0, 4}, {0, 1, 1}, {95, 0, 1}};
        for (int[] c : codeDayNightBg) {
            assertEquals("code " + c[0] + " day " + c[1], c[2], WeatherInfoUtils.getBgIndexByWeatherIdAndTime(c[0], c[1]));
        }
    }

    /** Sunrise 06:30 / sunset 18:30 today, 06:29 / 18:31 tomorrow; 24 hourly rows from the given hour. */
    @Test
    public void sunriseAndSunsetRowsGoAfterTheLastHourBeforeThem() throws Exception {
        // The activity only supplies context and resources; each hourlyRows call binds its own
        // adapter.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> beforeSunrise = hourlyRows(activity, "2026-03-10T04:00");
        // 24 hourly rows plus one sunrise row and one sunset row make 26. 06:00 is offset 2 (2°)
        // at index 2, and sunrise follows it. 18:00 is offset 14 but sits at index 15, after the
        // inserted sunrise.
        assertEquals(26, beforeSunrise.size());
        assertEquals(Arrays.asList(" 06:00|2°", " 06:30|Sunrise", " 07:00|3°"), beforeSunrise.subList(2, 5));
        assertEquals(Arrays.asList(" 18:00|14°", " 18:30|Sunset", " 19:00|15°"), beforeSunrise.subList(15, 18));

        // From 10:00, today's sunrise has passed. Sunset 18:30 follows 18:00 (offset 8, index 8),
        // and tomorrow's 06:29 sunrise follows 06:00 (offset 20, index 21 after the sunset row).
        List<String> daytime = hourlyRows(activity, "2026-03-10T10:00");
        assertEquals(Arrays.asList(" 18:00|8°", " 18:30|Sunset", " 19:00|9°"), daytime.subList(8, 11));
        assertEquals(Arrays.asList(" 06:00|20°", " 06:29|Sunrise", " 07:00|21°"), daytime.subList(21, 24));

        // From 20:00, tomorrow's sunrise follows 06:00 (offset 10, index 10), and its 18:31 sunset
        // follows 18:00 (offset 22, index 23).
        List<String> afterSunset = hourlyRows(activity, "2026-03-10T20:00");
        assertEquals(Arrays.asList(" 06:00|10°", " 06:29|Sunrise", " 07:00|11°"), afterSunset.subList(10, 13));
        assertEquals(Arrays.asList(" 18:00|22°", " 18:31|Sunset", " 19:00|23°"), afterSunset.subList(23, 26));
    }

    @Test
    public void locatedCityIsUpdatedInItsRowAndOtherCitiesByCityIndex() {
        // The first row is read back with its stored id and given a new index and name. Both calls
        // return 1, and the final list holds one row for it rather than two.
        BvWeatherCity located = city(1, -1, "local");
        assertEquals(1, BvProvider.updateAndInsertWeatherCity(located));
        located = BvProvider.getWeatherCityRecordListFromDB().get(0);
        located.setCityIndex(105);
        located.setCityName("Tokyo");
        assertEquals(1, BvProvider.updateAndInsertWeatherCity(located));
        // Paris is read back and renamed; the final list shows it changed in place, not added
        // again.
        BvWeatherCity paris = city(2, 112, "Paris");
        BvProvider.updateAndInsertWeatherCity(paris);
        paris = BvProvider.getWeatherCityRecordListFromDB().get(1);
        paris.setCityName("Paris, France");
        assertEquals(1, BvProvider.updateAndInsertWeatherCity(paris));

        List<String> names = new ArrayList<>();
        for (BvWeatherCity row : BvProvider.getWeatherCityRecordListFromDB()) {
            names.add(row.getType() + " " + row.getCityIndex() + " " + row.getCityName());
        }
        assertEquals(Arrays.asList("1 105 Tokyo", "2 112 Paris, France"), names);
    }

    /**
     * One daily entry with the given sunrise and sunset times; all other fields are fixed, so days
     * differ only in date and times.
     */
    private static String day(String date, String sunRise, String sunDown) {
        return "{predict_date:'" + date + "',sun_rise:'" + date + " " + sunRise + ":00',sun_down:'" + date + " " + sunDown + ":00',temp_high:20,temp_low:10,"
                + "icon_day:1,icon_night:1,weather_day:'Sunny',weather_night:'Clear',pop:5,moon_phase:'Full',moon_rise:'" + date + " 18:00:00',moon_down:'" + date + " 06:00:00'}";
    }

    /** Binds page 0 for weather whose hourly list starts at firstHour; temperatures count the hours. */
    private static List<String> hourlyRows(MainActivity activity, String firstHour) {
        // A one-city adapter is bound at position 0 into a holder made on a bare FrameLayout, and
        // its rows are read with LocatedWeatherTest.hourlyRows.
        BvWeatherCity city = city(1, 1, "Test");
        city.setJsonCityWeather(weatherJson(firstHour));
        WeatherPageAdapter adapter = new WeatherPageAdapter(activity, new ApplicationExecutors(), Collections.singletonList(city));
        WeatherPageAdapter.WeatherViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        return LocatedWeatherTest.hourlyRows(holder.itemView);
    }

    private static String weatherJson(String firstHour) {
        // LocalDateTime.toString omits zero seconds, so '2026-03-10T04:00' plus 2 hours becomes
        // '2026-03-10 06:00:00' after the replace; temp is i and day is 0.
        LocalDateTime start = LocalDateTime.parse(firstHour);
        StringBuilder hourly = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            hourly.append(i == 0 ? "" : ",").append("{predict_time:'").append(start.plusHours(i).toString().replace('T', ' ')).append(":00',icon:1,temp:").append(i).append(",day:0}");
        }
        // obs_time is the first hour, so today is 2026-03-10 for the times used, and daily holds
        // today and tomorrow.
        return "{current:{obs_time:'" + firstHour.replace('T', ' ') + ":00',temp:9,icon:1,weather:'Clear',weather_id:1,real_feel:9,humidity:50,mslp:1013,uvi:0,vis:20000,wind_dir:'N',wind_level:2,wspd:3}"
                + ",daily:[" + day("2026-03-10", "06:30", "18:30") + "," + day("2026-03-11", "06:29", "18:31") + "],hourly:[" + hourly + "]}";
    }

    // A page whose city has no weather yet keeps nothing of the city its recycled holder showed.
    @Test
    public void pageWithoutWeatherShowsItsOwnCity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BvWeatherCity tokyo = city(1, 105, "Tokyo");
        tokyo.setJsonCityWeather(weatherJson("2026-03-10T10:00"));
        WeatherPageAdapter adapter = new WeatherPageAdapter(activity, new ApplicationExecutors(), Arrays.asList(tokyo, city(2, 112, "Paris")));
        WeatherPageAdapter.WeatherViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        // One holder is bound to Tokyo, which has weather, then to Paris, which has none. Paris
        // must show its own name and '-' for the temperature, with no Tokyo values left behind.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Paris", ((TextView) holder.itemView.findViewById(R.id.tv_current_city)).getText().toString());
        assertEquals("-", ((TextView) holder.itemView.findViewById(R.id.tv_current_temp)).getText().toString());
    }

    // A moon that rises at 20:00 and sets at 08:00 is a quarter of its way at 23:00: 45 degrees.
    @Test
    public void moonSettingAfterMidnightStandsOnItsArc() throws Exception {
        BvSunMoonGraphics graphics = LayoutInflater.from(app()).inflate(R.layout.layout_weather_display, null).findViewById(R.id.view_sun_circle);
        graphics.setTimes("06:00", "18:00", "20:00", "08:00", "23:00");
        // Idling the main looper for five seconds lets the angle settle before it is read. Three
        // of twelve hours is a quarter of a 180-degree arc.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // mAngleMoon is private, so it is read by reflection.
        Field angle = BvSunMoonGraphics.class.getDeclaredField("mAngleMoon");
        angle.setAccessible(true);
        assertEquals(45f, angle.getFloat(graphics), 0.01f);
    }

    // release() cancels a chained disk step still queued behind other disk work, so the shared
    // handler thread goes on to the chains started after it.
    @Test
    public void releaseEndsAQueuedChainStepAndLaterChainsRun() throws Exception {
        // The first task blocks the disk thread on busy, which is never counted down, so it ends
        // only when interrupted. Until then, the step queued behind it cannot run.
        ApplicationExecutors executors = new ApplicationExecutors();
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch later = new CountDownLatch(1);
        executors.diskIO().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
                // released
            }
        });
        executors.diskIO().scheduledExcute(step(null));
        // Gives the blocking task time to start and the step time to queue before release.
        Thread.sleep(300);
        executors.release();
        // A chain started after release must still run; later counts down only if it does, within
        // 5 seconds.
        executors.diskIO().scheduledExcute(step(later));
        assertTrue(later.await(5, TimeUnit.SECONDS));
    }

    /**
     * A one-step chain that counts done down when given one; step(null) only takes a place in the
     * queue.
     */
    private static ApplicationExecutors.ScheduleCallable<Object> step(CountDownLatch done) {
        return new ApplicationExecutors.ScheduleCallable<Object>() {
            @Override
            public Object scheduleExecute(Object object) {
                if (done != null) {
                    done.countDown();
                }
                return null;
            }
        };
    }
}
