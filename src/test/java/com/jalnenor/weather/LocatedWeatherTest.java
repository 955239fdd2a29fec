/*
 * Drives MainActivity end to end under Robolectric against a local WeatherServer, and checks three
 * things: what the located city's page shows, what BvProvider's city rows store, and how many
 * weather requests the server counted. Each test places the device and starts the activity through
 * startAndWait, which destroys the previous controller before building a new one. It then polls
 * with waitFor until a stored row or a view reaches the expected state. Pages are read through the
 * ViewPager2's inner RecyclerView, so a page is null until it has been bound.
 */
package com.jalnenor.weather;

import static com.jalnenor.weather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.server.WeatherServer;

/**
 * The located city's weather from MainActivity's start against the stand-in server, and its
 * refetch when the language changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class LocatedWeatherTest {
    /**
     * Latitude and longitude pairs passed to placeDevice; the tests expect the server to answer
     * them with the city names asserted below.
     */
    private static final double[] BUENOS_AIRES = {-34.6, -58.4};
    private static final double[] TOKYO = {35.7, 139.7};
    private static final double[] NEW_YORK = {40.7, -74.0};

    private WeatherServer server;
    /**
     * The activity started last; startAndWait tears it down before starting the next, so only one
     * MainActivity works on the rows at a time.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        agreeStatement();
        grantLocation();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartShowsLocatedCityWeatherAndStoresIt() throws Exception {
        // locate returns only once row 0 holds weather JSON, so every read below sees the stored
        // response behind page 0.
        View page = locate(BUENOS_AIRES).page(0);

        BvWeatherCity row = rows().get(0);
        JSONObject json = new JSONObject(row.getJsonCityWeather());
        JSONObject city = json.getJSONObject("city");
        JSONObject current = json.getJSONObject("current");
        JSONObject today = today(json);
        // One row and one request: the first start stores only the located city.
        assertEquals(1, rows().size());
        assertEquals("Buenos Aires", row.getCityName());
        assertEquals(city.getInt("id"), row.getCityIndex());
        assertEquals(city.getDouble("latitude"), row.getLat(), 1e-9);
        assertEquals(1, server.count(WeatherServer.WEATHER_PATH));
        // Expected texts are built from the stored JSON, so the test holds for any server answer.
        // Times take characters 11 to 16, with a leading space: '2026-03-10 06:30:00' gives '
        // 06:30'. The moon phase picks a string named after it, so 'Full' looks up
        // string_moon_phase_full.
        assertShows(page, row.getCityName(), current.getInt("temp") + "°", current.getString("weather"),
                today.getInt("temp_high") + "°/" + today.getInt("temp_low") + "°",
                current.getString("wind_dir") + current.getInt("wind_level") + string(R.string.wind_class),
                current.getInt("humidity") + "%", current.getInt("mslp") + "hPa", today.getInt("pop") + "%",
                " " + today.getString("sun_rise").substring(11, 16), " " + today.getString("sun_down").substring(11, 16),
                string(app().getResources().getIdentifier("string_moon_phase_" + today.getString("moon_phase").toLowerCase(Locale.ROOT), "string", app().getPackageName())));

        // Each hourly entry is expected as ' HH:mm|temp°', the same 'time|text' join that
        // hourlyRows builds from a row's text views.
        List<String> expectedHours = new ArrayList<>();
        JSONArray hourly = json.getJSONArray("hourly");
        for (int i = 0; i < hourly.length(); i++) {
            expectedHours.add(" " + hourly.getJSONObject(i).getString("predict_time").substring(11, 16) + "|" + hourly.getJSONObject(i).getInt("temp") + "°");
        }
        List<String> rows = hourlyRows(page);
        // Sunrise and sunset appear as extra rows among the hourly ones, exactly one of each. Once
        // they are removed, the remaining rows must match the hourly JSON in order.
        assertEquals(1, rows.stream().filter(r -> r.endsWith("|Sunrise")).count());
        assertEquals(1, rows.stream().filter(r -> r.endsWith("|Sunset")).count());
        rows.removeIf(r -> r.endsWith("|Sunrise") || r.endsWith("|Sunset"));
        assertEquals(expectedHours, rows);

        // The background index comes from the current weather_id and the first hourly entry's day
        // flag, resolved to drawable bg_weather_<index>. The casts take both as ColorDrawables, so
        // equal colors mean the same background.
        int bg = app().getResources().getIdentifier("bg_weather_" + WeatherInfoUtils.getBgIndexByWeatherIdAndTime(current.getInt("weather_id"),
                hourly.getJSONObject(0).getInt("day")), "drawable", app().getPackageName());
        assertEquals(((ColorDrawable) app().getDrawable(bg)).getColor(), ((ColorDrawable) controller.get().findViewById(R.id.layout_main).getBackground()).getColor());
    }

    @Test
    public void freshCacheIsShownWithoutRequestAndOldOrOtherLanguageRefetches() throws Exception {
        // ageRows(29) keeps the row fresh, so the restart shows Tokyo with no second request;
        // ageRows(31) makes it stale. The freshness limit thus lies between 29 and 31 minutes.
        locate(TOKYO);
        ageRows(29);
        assertShows(startAndWait(() -> true).page(0), "Tokyo");
        assertEquals(1, server.count(WeatherServer.WEATHER_PATH));

        // aged is the save time just written; the wait ends when the refetch stores a newer one.
        long aged = ageRows(31);
        startAndWait(() -> rows().get(0).getSaveTime() > aged);
        assertEquals(2, server.count(WeatherServer.WEATHER_PATH));

        // Changing only the default locale makes the stored language stale, so the next start
        // refetches despite a fresh save time and stores '东京' and 'zh-CN'. The start after that is
        // served from the cache, leaving the count at 3.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        startAndWait(() -> "东京".equals(rows().get(0).getCityName()));
        assertEquals(3, server.count(WeatherServer.WEATHER_PATH));
        assertEquals("zh-CN", rows().get(0).getLanguage());
        assertShows(startAndWait(() -> true).page(0), "东京");
        assertEquals(3, server.count(WeatherServer.WEATHER_PATH));
    }

    @Test
    public void pullRelocatesPageZeroAndRefetchesOtherPage() throws Exception {
        locate(TOKYO);
        addCity(112, "Paris", 48.8566, 2.3522);
        // The device moves after Tokyo was located, so a pull on page 0 must locate again and
        // replace row 0 with New York. Paris is not fetched yet, which leaves the count at 2.
        placeDevice(NEW_YORK[0], NEW_YORK[1]);

        pull(page(0));
        waitFor(() -> "New York".equals(rows().get(0).getCityName()) && page(1) != null);
        assertShows(page(0), "New York");
        assertEquals(string(R.string.update_completed), ((TextView) controller.get().findViewById(R.id.tv_title_update_status)).getText().toString());
        assertEquals(2, server.count(WeatherServer.WEATHER_PATH));

        ((ViewPager2) controller.get().findViewById(R.id.vp_weather)).setCurrentItem(1, false);
        waitFor(() -> true);
        pull(page(1));
        waitFor(() -> rows().get(1).getJsonCityWeather() != null);
        assertShows(page(1), "Paris", current(rows().get(1)).getString("weather"));
        assertEquals(3, server.count(WeatherServer.WEATHER_PATH));
        // Refreshing page 1 fetches only Paris (count 3) and leaves row 0 as New York.
        assertEquals("New York", rows().get(0).getCityName());

        // The network drops while a refresh runs: the refreshing title still ends.
        pull(page(1));
        // The network is cut right after the pull starts. The no-network toast must appear, and
        // the update status title must end hidden rather than stay refreshing.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View status = controller.get().findViewById(R.id.tv_title_update_status);
        waitFor(() -> string(R.string.no_network_connected).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> status.getVisibility() == View.GONE);
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void failuresShowToastOrDialogsThatOpenSettings() throws Exception {
        // Both permissions are denied, so the start asks for them; the denial is then delivered by
        // hand with the request code the activity used.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = startAndWait(() -> true).controller.get();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The first dialog text joins the failure and its reason with ':'.
        assertEquals(string(R.string.location_failed) + ":" + string(R.string.location_failed_reason_location_permission), dialogTexts().get(0));
        // The setting button must open this app's details settings, addressed by a 'package:' data
        // URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());

        grantLocation();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With permission granted but location services off, the start shows the location tips
        // dialog, and its button opens location source settings instead.
        shadowOf(lm).setLocationEnabled(false);
        activity = startAndWait(() -> ShadowDialog.getLatestDialog().isShowing()).controller.get();
        assertEquals(string(R.string.local_setting_tips), dialogTexts().get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_setting).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // A pull while location is still off shows the tips dialog again; switching location on
        // must close it without a click.
        pull(page(0));
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.local_setting_tips), dialogTexts().get(0));
        shadowOf(lm).setLocationEnabled(true);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No place was set for the device in this test, so locating fails and ends in the
        // location_failed toast.
        pull(page(0));
        waitFor(() -> string(R.string.location_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(string(R.string.location_failed), ShadowToast.getTextOfLatestToast());

        // With no active network, the start only toasts no_network_connected, and the server
        // counts no weather request even though a place is set.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        placeDevice(TOKYO[0], TOKYO[1]);
        startAndWait(() -> true);
        assertEquals(string(R.string.no_network_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count(WeatherServer.WEATHER_PATH));
    }

    @Test
    public void languageChangeRefetchesEveryCityInNewLanguage() throws Exception {
        locate(NEW_YORK);
        addCity(105, "Tokyo", 35.6762, 139.6503);

        // Both the default locale and the activity's configuration change, as in a language
        // switch. Every row must end with 'zh-CN' and weather JSON, which means one request per
        // city on top of the first start: 1 + 2 = 3.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        Configuration config = new Configuration(app().getResources().getConfiguration());
        config.setLocale(Locale.SIMPLIFIED_CHINESE);
        controller.configurationChange(config);
        waitFor(() -> rows().stream().allMatch(r -> "zh-CN".equals(r.getLanguage()) && r.getJsonCityWeather() != null));

        assertEquals(3, server.count(WeatherServer.WEATHER_PATH));
        assertEquals("纽约", rows().get(0).getCityName());
        assertEquals("东京", rows().get(1).getCityName());
        assertShows(page(0), "纽约", current(rows().get(0)).getString("weather"));
    }

    // ---- helpers ----

    /** First start with the device at the given place, until the located city's weather is stored. */
    private LocatedWeatherTest locate(double[] at) throws Exception {
        placeDevice(at[0], at[1]);
        return startAndWait(() -> located() != null);
    }

    /**
     * Restarts MainActivity and waits for condition, returning this so calls chain as
     * startAndWait(...).page(0). The 300 ms sleep gives background work started by setup real time
     * before polling; with () -> true this is a plain restart.
     */
    private LocatedWeatherTest startAndWait(BooleanSupplier condition) throws Exception {
        if (controller != null) {
            // The old activity goes through pause, stop and destroy before the new one is built.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(300);
        waitFor(condition);
        return this;
    }

    View page(int position) {
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; a position without a
        // bound holder yields null.
        RecyclerView pages = (RecyclerView) ((ViewPager2) controller.get().findViewById(R.id.vp_weather)).getChildAt(0);
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static List<BvWeatherCity> rows() {
        return BvProvider.getWeatherCityRecordListFromDB();
    }

    private static String located() {
        // Row 0's weather JSON, which is null until the located city's weather is stored.
        return rows().get(0).getJsonCityWeather();
    }

    private static JSONObject current(BvWeatherCity row) throws Exception {
        return new JSONObject(row.getJsonCityWeather()).getJSONObject("current");
    }

    private static JSONObject today(JSONObject json) throws Exception {
        // Today is the daily entry whose predict_date equals the date part of current.obs_time:
        // '2026-03-10 23:59:00' selects '2026-03-10'. A missing date fails the test instead of
        // falling back to the first entry.
        String date = json.getJSONObject("current").getString("obs_time").substring(0, 10);
        JSONArray daily = json.getJSONArray("daily");
        for (int i = 0; i < daily.length(); i++) {
            if (daily.getJSONObject(i).getString("predict_date").equals(date)) {
                return daily.getJSONObject(i);
            }
        }
        throw new AssertionError("no daily entry for " + date);
    }

    private static String string(int id) {
        return app().getString(id);
    }

    /**
     * Checks only that each expected text is present; extra texts and their order are ignored, and
     * the failure message lists everything shown.
     */
    static void assertShows(View view, String... expected) {
        List<String> shown = texts(view);
        for (String text : expected) {
            assertTrue("'" + text + "' not in " + shown, shown.contains(text));
        }
    }

    /** Each row of the page's hourly list as "time|temperature or label". */
    static List<String> hourlyRows(View page) {
        // Every row is bound into a fresh holder of view type 0, so rows off screen are read as
        // well.
        RecyclerView list = page.findViewById(R.id.listview_hourly_weather);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(String.join("|", texts(holder.itemView)));
        }
        return rows;
    }

    private static void addCity(long cityIndex, String name, double lat, double lon) {
        BvWeatherCity city = new BvWeatherCity();
        // Stored with language 'en-US' and without weather JSON, so the app has to fetch this city
        // itself.
        city.setType(2);
        city.setCityIndex(cityIndex);
        city.setCityName(name);
        city.setLat(lat);
        city.setLon(lon);
        city.setLanguage("en-US");
        BvProvider.updateAndInsertWeatherCity(city);
    }

    /** Moves every row's save time the given number of minutes into the past. */
    private static long ageRows(int minutes) {
        // minutes is widened to long before multiplying, so 31 gives 1,860,000 ms before now. Each
        // row is rewritten by _id, and the time is returned for later comparison.
        long saveTime = System.currentTimeMillis() - minutes * 60_000L;
        for (BvWeatherCity row : rows()) {
            ContentValues values = new ContentValues();
            values.put(BvProvider.BvWeatherCityColumns.SAVE_TIME, saveTime);
            app().getContentResolver().update(BvProvider.BvWeatherCityColumns.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(row.get_id())});
        }
        return saveTime;
    }

    /** Pulls the page's scroll view down by 100 dp from its top and lets go. */
    private static void pull(View page) throws Exception {
        View scroll = page.findViewById(R.id.bv_nested_scroll_view);
        // 100 dp converted to pixels, so the pull covers the same distance at any density; the
        // gesture starts at (50, 50) and moves straight down.
        float distance = 100 * scroll.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 50 + distance, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 50 + distance, 0));
        // The sleep and waitFor let the refresh started by the release begin before the caller
        // checks anything.
        Thread.sleep(300);
        waitFor(() -> true);
    }
}
