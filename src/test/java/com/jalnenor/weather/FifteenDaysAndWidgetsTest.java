/*
 * Tests the fifteen-day chart screen, the today and five-day home-screen widgets, the OS-version
 * switch for the widgets, the widget date helpers and the ad slots. Legacy graphics mode lets
 * drawn text, lines and arcs be read back from the canvas shadow. Weather comes from a stub
 * WeatherServer started for each test; locatedMain runs MainActivity at a given place until the
 * first page shows weather, and most expected values are read from the stored JSON.
 * ShadowWidgetService moves provider-wide widget updates onto the main thread and counts them per
 * provider, which lets the empty-data test know when each update has landed.
 */
package com.jalnenor.weather;

import static com.jalnenor.weather.AppTestSupport.app;
import static com.jalnenor.weather.AppTestSupport.texts;
import static com.jalnenor.weather.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnenor.weather.activities.FifteenDaysDetailActivity;
import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.activities.MojiWeatherNetWorkInfo;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.entity.BvWeatherDaily;
import com.jalnenor.weather.network.common.api.WeatherApiImp;
import com.jalnenor.weather.network.common.bean.request.WeatherInfoRequest;
import com.jalnenor.weather.network.common.bean.response.WeatherInfoResponse;
import com.jalnenor.weather.network.net.observer.NetworkObserver;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.providers.WeatheDaysWidget;
import com.jalnenor.weather.providers.WeatherTodayWidget;
import com.jalnenor.weather.utils.DateUtil;
import com.jalnenor.weather.views.BvLineChartView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSystemProperties;

import stubs.server.WeatherServer;

/** The fifteen-day screen, both widgets, the widget switch and the ad slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h740dp", shadows = FifteenDaysAndWidgetsTest.ShadowWidgetService.class)
public class FifteenDaysAndWidgetsTest {
    /**
     * Latitude and longitude, passed to placeDevice and to the weather request.
     */
    private static final double[] PARIS = {48.8566, 2.3522};
    private static final double[] TOKYO = {35.6762, 139.6503};

    /**
     * The OS applies a provider-wide update to each placed instance, and the home screen applies
     * it on its own UI thread; Robolectric's shadow only implements the per-id update, applied on
     * the calling thread. The widgets call from several pool threads at once, and concurrent
     * applies to one view corrupt its tags for good, so this forwards on the main thread and
     * counts the updates applied per provider.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetService extends ShadowAppWidgetManager {
        /**
         * Number of provider-wide updates applied, keyed by provider class name and read by
         * applied().
         */
        private final Map<String, Integer> applied = new HashMap<>();

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Posting defers the apply until the main looper runs, and updates are applied in the
            // order they were called.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Forwards to the per-id overload with every placed id of that provider.
                updateAppWidget(getAppWidgetIds(provider), views);
                applied.merge(provider.getClassName(), 1, Integer::sum);
            });
        }
    }

    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fifteenDayLinkOpensChartOfEveryDayOnThePageBackground() throws Exception {
        MainActivity main = locatedMain(PARIS);
        main.findViewById(R.id.tv_daily_fifteen_more).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The link passes todayIndex 1 in the intent.
        assertEquals(1, started.getIntExtra("todayIndex", -1));
        ActivityController<FifteenDaysDetailActivity> controller =
                Robolectric.buildActivity(FifteenDaysDetailActivity.class, started).setup();
        // One second of looper time lets the detail screen lay out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FifteenDaysDetailActivity detail = controller.get();
        assertTrue(texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.fifteen_days_weather)));
        BvLineChartView chart = detail.findViewById(R.id.bv_daily_detail_line_chart_view);
        View scroll = (View) chart.getParent();
        // The chart fits seven days per visible page, with integer division: for a 630 px scroll,
        // 630 / 7 = 90 and 90 × 16 = 1440.
        assertEquals(scroll.getWidth() / 7 * 16, chart.getMeasuredWidth());
        // The detail screen's background must equal the ColorDrawable of the main page that holds
        // the link.
        assertEquals(color(pageOf(main.findViewById(R.id.tv_daily_fifteen_more))), color(detail.findViewById(R.id.root_view)));

        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getMeasuredWidth(), chart.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Expected counts: six texts per day over 16 days, two line strokes for each of the 15
        // gaps between adjacent days, and two icons per day, counted by "icon_" in the canvas
        // description.
        assertEquals(16 * 6, drawn.getTextHistoryCount());
        assertEquals(15 * 2, drawn.getLinePaintHistoryCount());
        assertEquals(16 * 2, drawn.getDescription().split("icon_").length - 1);

        // The detail screen shows its ad, and the close button hides the slot.
        assertTrue(texts(detail.findViewById(R.id.fl_ad_container)).contains("Ad"));
        detail.findViewById(R.id.ib_ad_close).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.fl_ad_container).getVisibility());

        for (String orientation : new String[] {"land", "port"}) {
            // The "+" prefix adds the orientation to the current qualifiers; landscape refits the
            // chart to nine days per page and portrait back to seven.
            RuntimeEnvironment.setQualifiers("+" + orientation);
            controller.configurationChange(app().getResources().getConfiguration());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(scroll.getWidth() / (orientation.equals("land") ? 9 : 7) * 16, chart.getMeasuredWidth());
        }
    }

    @Test
    public void todayWidgetShowsLocatedCityAfterTheWriteAndOpensTheApp() throws Exception {
        // The widget is placed before MainActivity runs, so it is the located city's write that
        // updates it.
        int id = place(WeatherTodayWidget.class, R.layout.layout_widget_today_weather);
        locatedMain(TOKYO);
        View widget = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
        List<String> now = currentValues();
        // Tokyo, then the temperature, condition and today's range from the stored JSON.
        List<String> expected = Arrays.asList("Tokyo", now.get(0), now.get(1), now.get(2));
        waitFor(() -> texts(widget).equals(expected));
        assertEquals(expected, texts(widget));
        JSONObject current = firstCityWeather().getJSONObject("current");
        // The state icon must be the drawable named icon_<code> for the current icon code.
        assertEquals(icon(current.getInt("icon")), iconOf(widget, R.id.iv_widgit_today_weather_states));
        assertOpensMain(widget);
    }

    @Test
    public void daysWidgetShowsFiveDaysOfTheFirstCityOnUpdate() throws Exception {
        locatedMain(TOKYO);
        // Paris is added second, so the days widget must still show Tokyo, the first row.
        addCity(PARIS);
        int id = place(WeatheDaysWidget.class, R.layout.layout_widget_days_weather);
        View widget = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
        List<String> now = currentValues();
        // The days widget reads temperature, name, condition and range, followed by a date and a
        // range for each day.
        List<String> expected = new ArrayList<>(Arrays.asList(now.get(0), "Tokyo", now.get(1), now.get(2)));
        JSONArray daily = firstCityWeather().getJSONArray("daily");
        for (int i = 0; i < 5; i++) {
            JSONObject day = daily.getJSONObject(i);
            // predict_date is split on '-', and month and day are joined with '/'.
            String[] ymd = day.getString("predict_date").split("-");
            expected.add(ymd[1] + "/" + ymd[2]);
            expected.add(day.getInt("temp_high") + "°/" + day.getInt("temp_low") + "°");
        }
        // A broadcast without ids makes the days widget refresh from storage.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        waitFor(() -> texts(widget).equals(expected));
        assertEquals(expected, texts(widget));
        for (int i = 0; i < 5; i++) {
            // The icon views are numbered 0 to 4, one per day.
            int iconId = app().getResources().getIdentifier("iv_widgit_days_weather_states" + i, "id", app().getPackageName());
            assertEquals(icon(daily.getJSONObject(i).getInt("icon_day")), iconOf(widget, iconId));
        }
        assertOpensMain(widget);
    }

    @Test
    public void widgetsShowNotUpdatedDefaultsWithoutWeather() throws Exception {
        // Extracting the shadow gives access to its per-provider update counts.
        ShadowWidgetService widgets = Shadow.extract(AppWidgetManager.getInstance(app()));
        View today = widgets.getViewFor(place(WeatherTodayWidget.class, R.layout.layout_widget_today_weather));
        View days = widgets.getViewFor(place(WeatheDaysWidget.class, R.layout.layout_widget_days_weather));

        // Empty database, then a located city stored before its first fix (as MainActivity does).
        // Placing updates each widget once and the first placed also enables its provider, whose
        // onEnabled updates at once; each step then updates both once. Every earlier update lands
        // before "stale" is written, so only the step's own update can replace it.
        for (int step = 0; step < 2; step++) {
            int done = step;
            // Step 0 first waits for counts (2, 1) and then (3, 2); step 1 waits for (3, 2) and
            // then (4, 3).
            waitFor(() -> applied(widgets, 2 + done, 1 + done));
            for (View widget : Arrays.asList(today, days)) {
                TextView range = widget.findViewById(R.id.tv_widgit_today_weather_temperature_range);
                // Stale text and visible views are planted so that only the new default update can
                // clear them.
                range.setText("stale");
                range.setVisibility(View.VISIBLE);
                ((TextView) widget.findViewById(R.id.tv_widget_weather_location)).setText("stale");
            }
            days.findViewById(R.id.ll_widgit_days_weather_bottom_container).setVisibility(View.VISIBLE);
            ((TextView) days.findViewById(R.id.tv_widgit_days_weather_date0)).setText("stale");
            if (step == 0) {
                app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            } else {
                BvWeatherCity local = new BvWeatherCity();
                // A type-1 row with a name but no weather JSON.
                local.setType(1);
                local.setCityName("local");
                BvProvider.updateAndInsertWeatherCity(local);
            }
            waitFor(() -> applied(widgets, 3 + done, 2 + done));
            // Both widgets fall back to the current-location label, a bare degree sign and "Not
            // updated", with the state icon hidden.
            assertEquals(Arrays.asList("Current location", "-°", "Not updated"), texts(today));
            assertEquals(Arrays.asList("-°", "Current location", "Not updated"), texts(days));
            assertEquals(View.INVISIBLE, today.findViewById(R.id.iv_widgit_today_weather_states).getVisibility());
            assertEquals(View.INVISIBLE, days.findViewById(R.id.iv_widgit_today_weather_states).getVisibility());
        }
    }

    @Test
    public void widgetDatesReadYearMonthDayAndShowMonthSlashDay() {
        // Parsing and then formatting keeps month and day, leap day included; text not in
        // year-month-day form yields 0.
        assertEquals("12/17", DateUtil.longToStringFromMMDD(DateUtil.stringToLongFromYYYYMMDD("2026-12-17")));
        assertEquals("01/01", DateUtil.longToStringFromMMDD(DateUtil.stringToLongFromYYYYMMDD("2027-01-01")));
        assertEquals("02/29", DateUtil.longToStringFromMMDD(DateUtil.stringToLongFromYYYYMMDD("2028-02-29")));
        assertEquals(0L, DateUtil.stringToLongFromYYYYMMDD("12/17"));
    }

    @Test
    public void widgetSwitchFollowsTheOsVersionProperty() {
        PackageManager pm = app().getPackageManager();
        ComponentName today = new ComponentName(app(), WeatherTodayWidget.class);
        ComponentName days = new ComponentName(app(), WeatheDaysWidget.class);
        // The first two enable both widgets, the others (below 4.0, unreadable) disable them.
        String[] versions = {"4.0", "10.1", "3.9", "none"};
        for (int i = 0; i < versions.length; i++) {
            ShadowSystemProperties.override("ro.blackview.os_version", versions[i]);
            // Re-running onCreate after each override reads the property again and sets both
            // widget components.
            app().onCreate();
            int expected = i < 2 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // The version is the assertion message, so a failure names the case that broke.
            assertEquals(versions[i], expected, pm.getComponentEnabledSetting(today));
            assertEquals(versions[i], expected, pm.getComponentEnabledSetting(days));
        }
    }

    @Test
    public void chartFitsSevenDaysAPageInPortraitAndNineInLandscape() {
        List<BvWeatherDaily> days = new ArrayList<>();
        // Sixteen empty days, since only the count affects the width.
        for (int i = 0; i < 16; i++) {
            days.add(new BvWeatherDaily());
        }
        // By default seven days fit a page: 630 / 7 = 90, and 90 × 16 = 1440.
        assertEquals(630 / 7 * 16, measuredWidth(new BvLineChartView(app()), days, 630));
        BvLineChartView chart = new BvLineChartView(app());
        chart.setOnePageNumber(9);
        // Nine days per page gives 630 / 9 = 70, and 70 × 16 = 1120.
        assertEquals(630 / 9 * 16, measuredWidth(chart, days, 630));
        // Five days, fewer than a page, are still sized per day: 90 × 5 = 450.
        assertEquals(630 / 7 * 5, measuredWidth(new BvLineChartView(app()), days.subList(0, 5), 630));
        RuntimeEnvironment.setQualifiers("+land");
        // Landscape alone switches a fresh chart to nine days per page, giving 1120.
        assertEquals(630 / 9 * 16, measuredWidth(new BvLineChartView(app()), days, 630));
    }

    // Right to left, column 0 shows the last day: its relative name, its text and its points all
    // belong to that day.
    @Test
    public void chartColumnsFollowTheirDayRightToLeft() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            List<BvWeatherDaily> days = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                BvWeatherDaily day = new BvWeatherDaily();
                // The days are yesterday, today and tomorrow, with highs of 10, 20 and 30 and
                // texts W0 to W2.
                day.setPredictDate(LocalDate.now().plusDays(i - 1).toString());
                day.setTempHigh(10 * (i + 1));
                day.setWeatherDay("W" + i);
                day.setWeatherNight("N" + i);
                days.add(day);
            }
            BvLineChartView chart = new BvLineChartView(app());
            measuredWidth(chart, days, 1400);
            // todayIndex 1 marks the middle day as today.
            chart.setWeatherDailyList(days, 1);
            Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getMeasuredWidth(), chart.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
            chart.draw(canvas);
            ShadowLegacyCanvas drawn = Shadow.extract(canvas);
            // The chart splits into three equal columns, and a text's x divided by the column
            // width gives its column.
            float column = chart.getMeasuredWidth() / 3f;
            Map<String, Integer> columns = new HashMap<>();
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
                // A later text with the same label overwrites the entry, so each label maps to the
                // column where it was last drawn.
                columns.put(drawn.getDrawnTextEvent(i).text, (int) (drawn.getDrawnTextEvent(i).x / column));
            }
            assertEquals(0, (int) columns.get("W2"));
            assertEquals(columns.get("W2"), columns.get(app().getString(R.string.tomorrow)));
            assertEquals(columns.get("W0"), columns.get(app().getString(R.string.yesterday)));
            // The oval with the smallest top is the highest point, which is tomorrow's high of 30.
            RectF warmest = drawn.getDrawnArc(0).oval;
            for (int i = 1; i < drawn.getArcPaintHistoryCount(); i++) {
                if (drawn.getDrawnArc(i).oval.top < warmest.top) {
                    warmest = drawn.getDrawnArc(i).oval;
                }
            }
            assertEquals(columns.get("W2"), Integer.valueOf((int) (warmest.centerX() / column)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pageAdSlotShowsTenSecondsAfterBindingAndHidesOnClose() throws Exception {
        MainActivity main = locatedMain(PARIS);
        View slot = main.findViewById(R.id.fl_ad_container);
        assertEquals(View.GONE, slot.getVisibility());
        // The slot appears ten seconds after binding, a delay that locatedMain left ahead on the
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(texts(slot).contains("Ad"));
        main.findViewById(R.id.ib_ad_close).performClick();
        assertEquals(View.GONE, slot.getVisibility());
    }

    /**
     * Runs MainActivity once with the device at the given place, until page 0 shows its weather.
     * The clock moves slowly meanwhile, so the page's 10 s ad delay is still ahead afterwards.
     */
    private static MainActivity locatedMain(double[] place) throws InterruptedException {
        AppTestSupport.agreeStatement();
        AppTestSupport.grantLocation();
        AppTestSupport.placeDevice(place[0], place[1]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At most 600 rounds of 10 ms looper time plus 50 ms real sleep let background fetches
        // progress while the clock advances no more than 6 s.
        for (int i = 0; i < 600 && (main.findViewById(R.id.tv_daily_fifteen_more) == null
                || main.findViewById(R.id.tv_daily_fifteen_more).getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(50);
        }
        return main;
    }

    /** Fetches a city's weather through WeatherApiImp and stores it as an added city, as AddCityActivity does. */
    private static void addCity(double[] place) throws InterruptedException {
        WeatherInfoRequest request = new WeatherInfoRequest();
        request.setLat(place[0]);
        request.setLon(place[1]);
        request.setLanguage("en-US");
        // A one-element array, so the anonymous observer can set the flag.
        boolean[] stored = {false};
        WeatherApiImp.getInstance().init(new MojiWeatherNetWorkInfo()).getWeatherInfo(request, new NetworkObserver<WeatherInfoResponse>() {
            @Override
            public void onSuccess(WeatherInfoResponse response) {
                BvWeatherCity city = new BvWeatherCity();
                city.setCityIndex(response.getCity().getId().intValue());
                city.setCityName(response.getCity().getName());
                city.setLat(place[0]);
                city.setLon(place[1]);
                city.setLanguage("en-US");
                city.setJsonCityWeather(new Gson().toJson(response, WeatherInfoResponse.class));
                // A return of 1 means the row was written.
                stored[0] = BvProvider.updateAndInsertWeatherCity(city) == 1;
            }

            @Override
            public void onFailure(int code, String errMsg) {
            }
        });
        waitFor(() -> stored[0]);
        // Two rows: the located Tokyo and the new city.
        assertEquals(2, BvProvider.getWeatherCityCount());
    }

    private static int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // Places an instance of the provider with that layout and returns its widget id.
        return shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider, layout);
    }

    /** Whether the today and five-day widgets have had exactly these numbers of updates applied. */
    private static boolean applied(ShadowWidgetService widgets, int today, int days) {
        // Providers with no update applied count as 0.
        return widgets.applied.getOrDefault(WeatherTodayWidget.class.getName(), 0) == today
                && widgets.applied.getOrDefault(WeatheDaysWidget.class.getName(), 0) == days;
    }

    private static JSONObject firstCityWeather() throws Exception {
        // Row 0 is the located city.
        return new JSONObject(BvProvider.getWeatherCityRecordListFromDB().get(0).getJsonCityWeather());
    }

    /** The first city's temperature, condition and today's range, from its stored weather. */
    private static List<String> currentValues() throws Exception {
        JSONObject weather = firstCityWeather();
        JSONObject current = weather.getJSONObject("current");
        List<String> values = new ArrayList<>(Arrays.asList(current.getInt("temp") + "°", current.getString("weather")));
        JSONArray daily = weather.getJSONArray("daily");
        for (int i = 0; i < daily.length(); i++) {
            JSONObject day = daily.getJSONObject(i);
            // obs_time starts with today's predict_date, which picks today's entry for the range.
            if (current.getString("obs_time").startsWith(day.getString("predict_date"))) {
                values.add(day.getInt("temp_high") + "°/" + day.getInt("temp_low") + "°");
            }
        }
        return values;
    }

    private static int icon(int code) {
        // Resolves the drawable named icon_<code>.
        return app().getResources().getIdentifier("icon_" + code, "drawable", app().getPackageName());
    }

    private static int iconOf(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertOpensMain(View widget) {
        // Clearing first means the read below sees only the start caused by the click.
        shadowOf(app()).clearNextStartedActivities();
        widget.findViewById(R.id.ll_widget_root).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The page view (ViewPager2 item) holding the given view. */
    private static View pageOf(View view) {
        // Climbs the parents until reaching the direct child of a RecyclerView, which is the
        // ViewPager2 page item.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int measuredWidth(BvLineChartView chart, List<BvWeatherDaily> days, int width) {
        // todayIndex is 0; the width is unspecified so the chart picks its own, and the height is
        // fixed at 300.
        chart.setWeatherDailyList(days, 0);
        chart.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        return chart.getMeasuredWidth();
    }
}
