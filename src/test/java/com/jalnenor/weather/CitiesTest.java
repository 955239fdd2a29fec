/*
 * Drives the city flows of the app under Robolectric. Most tests start MainActivity with the
 * device placed at Tokyo and open CityManagerActivity from the manager icon. AddCityActivity is
 * then opened from the manager's bottom button or its search box, and returnResult hands each
 * finishing activity's result back to its caller by hand. After each step the tests read the
 * stored cities back through BvProvider, so the assertions cover both the screens and the
 * weatherCity table. Network-backed steps are awaited with waitFor, and every click or tap idles
 * the main looper so posted work has run before the next check.
 */
package com.jalnenor.weather;

import static com.jalnenor.weather.AppTestSupport.texts;
import static com.jalnenor.weather.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnenor.weather.activities.AddCityActivity;
import com.jalnenor.weather.activities.CityManagerActivity;
import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.adapters.RecyclerCityManagerAdapter;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.server.WeatherServer;

/** Adding and searching cities and the city manager, from the main screen's manager icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class CitiesTest {
    /**
     * Stub weather backend, started before each test and stopped after it.
     */
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // ButterKnife's click debounce is re-enabled by a post that a previous test's looper dropped.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so null is passed as the target; setting it to true lets the next
        // click through instead of being dropped as a repeat.
        enabled.setBoolean(null, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addCityFromManagerPreviewsItAndAddKeepsIt() throws Exception {
        MainActivity main = startMain();
        CityManagerActivity manager = openManager(main);
        AddCityActivity add = openAddCity(manager);
        // The query "par" yields exactly one row, the Paris entry shown as country, region and
        // city joined by commas.
        assertEquals(List.of("France,Ile-de-France,Paris"), texts(search(add, "par")));
        // A null keyword re-reads the current list without submitting again; tapping row 0 picks
        // Paris and finishes AddCityActivity.
        tapRow(search(add, null), 0);
        // The result is forwarded in two hops, from AddCityActivity to the manager and then from
        // the manager to the main screen, and both hops carry the add-city code.
        assertEquals(WeatherInfoUtils.RESULT_CODE_ADD_CITY, returnResult(add, manager));
        assertEquals(WeatherInfoUtils.RESULT_CODE_ADD_CITY, returnResult(manager, main));

        // Paris is stored at index 1, behind the located Tokyo row, and its weather JSON arrives
        // asynchronously from the stub server.
        waitFor(() -> cities().get(1).getJsonCityWeather() != null);
        ViewPager2 pager = main.findViewById(R.id.vp_weather);
        assertEquals(1, pager.getCurrentItem());
        JSONObject current = new JSONObject(cities().get(1).getJsonCityWeather()).getJSONObject("current");
        // page() joins the page's texts with '|', so it must begin with the name, the temperature
        // with a degree sign and the condition taken from the stored JSON.
        assertTrue(page(main, 1).startsWith("Paris|" + current.getInt("temp") + "°|" + current.getString("weather")));
        // While a city is previewed, swiping is off and the add/back bar replaces the manager
        // icon.
        assertFalse(pager.isUserInputEnabled());
        assertVisible(main, R.id.tv_add_city, R.id.iv_back);
        assertEquals(View.GONE, main.findViewById(R.id.ib_city_manager).getVisibility());

        // Tapping add commits the preview, which turns swiping back on and brings the manager icon
        // back.
        click(main, R.id.tv_add_city);
        assertTrue(pager.isUserInputEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ib_city_manager).getVisibility());
        main.onBackPressed();
        // Back after committing keeps Paris, unlike the discard cases in the next test.
        assertEquals(List.of("Tokyo", "Paris"), names());
    }

    @Test
    public void previewIsDiscardedByBackAndByTheBackIcon() throws Exception {
        MainActivity main = startMain();
        // preview() waits until the city is already in the table, so back has to delete that row
        // again for only Tokyo to remain.
        preview(main, "paris");
        main.onBackPressed();
        assertEquals(List.of("Tokyo"), names());
        preview(main, "london");
        // The back icon discards a second preview the same way, and the pager returns to page 0
        // with swiping restored and the add bar hidden.
        click(main, R.id.iv_back);
        assertEquals(List.of("Tokyo"), names());
        ViewPager2 pager = main.findViewById(R.id.vp_weather);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pager.isUserInputEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.tv_add_city).getVisibility());
    }

    @Test
    public void addingRefusesDuplicatesAndMoreThanTenCities() throws Exception {
        // The table holds Tokyo and Paris before the manager opens.
        MainActivity main = startMain("paris");
        CityManagerActivity manager = openManager(main);
        AddCityActivity add = openAddCity(manager);
        // Picking Paris again is refused: AddCityActivity stays open and a toast gives the reason.
        tapRow(search(add, "paris"), 0);
        assertFalse(add.isFinishing());
        assertEquals("This city has already been added", ShadowToast.getTextOfLatestToast());

        ((SearchView) manager.findViewById(R.id.search_button)).setQuery("paris", true);
        AddCityActivity global = started(manager, AddCityActivity.class);
        // Both toasts have the same text, so the reset makes sure the assertion below sees only
        // the toast raised by this tap.
        ShadowToast.reset();
        tapRow(search(global, null), 0);
        assertFalse(global.isFinishing());
        assertEquals("This city has already been added", ShadowToast.getTextOfLatestToast());

        // Eight more rows plus Tokyo and Paris make ten, the cap; London is then refused and the
        // count stays at ten.
        store(1, 2, 3, 4, 5, 6, 7, 8);
        tapRow(search(add, "london"), 0);
        assertFalse(add.isFinishing());
        assertEquals("You can add up to 10 cities", ShadowToast.getTextOfLatestToast());
        assertEquals(10, cities().size());
    }

    @Test
    public void searchShowsTheNoNetworkAndNoMatchViews() throws Exception {
        MainActivity main = startMain();
        CityManagerActivity manager = openManager(main);
        AddCityActivity add = openAddCity(manager);
        // An unknown name ends the search on the no-match view, with the no-network view hidden.
        search(add, "atlantis");
        assertVisible(add, R.id.view_no_match);
        assertEquals(View.GONE, add.findViewById(R.id.view_no_network).getVisibility());
        // With no active network, the next search shows the no-network view instead; that view
        // appears asynchronously, hence the wait.
        shadowOf((ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((SearchView) add.findViewById(R.id.search_button)).setQuery("paris", true);
        waitFor(() -> add.findViewById(R.id.view_no_network).getVisibility() == View.VISIBLE);
        assertVisible(add, R.id.view_no_network);
        assertEquals(View.GONE, add.findViewById(R.id.view_no_match).getVisibility());
    }

    @Test
    public void searchGlobalWeatherFromManagerPreviewsTheCity() throws Exception {
        MainActivity main = startMain();
        CityManagerActivity manager = openManager(main);
        ((SearchView) manager.findViewById(R.id.search_button)).setQuery("lond", true);
        AddCityActivity add = started(manager, AddCityActivity.class);
        assertEquals("Search global weather", title(add));
        tapRow(search(add, null), 0);
        // Tapping London sends the search-weather code through both hops, and the main screen
        // previews London on page 1 with the add/back bar shown.
        assertEquals(WeatherInfoUtils.RESULT_CODE_SEARCH_WEATHER, returnResult(add, manager));
        assertEquals(WeatherInfoUtils.RESULT_CODE_SEARCH_WEATHER, returnResult(manager, main));
        waitFor(() -> cities().get(1).getJsonCityWeather() != null);
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.vp_weather)).getCurrentItem());
        assertTrue(page(main, 1).startsWith("London"));
        assertVisible(main, R.id.tv_add_city, R.id.iv_back);
    }

    @Test
    public void managerRowsShowEachCityAndATapReturnsToIt() throws Exception {
        MainActivity main = startMain("paris", "london");
        CityManagerActivity manager = openManager(main);
        RecyclerView list = rows(manager);
        // There are three rows: the located Tokyo at 0, then Paris and London in storage order;
        // each row shows name, condition and temperature from that city's stored JSON.
        for (int i = 0; i < 3; i++) {
            JSONObject json = new JSONObject(cities().get(i).getJsonCityWeather());
            JSONObject current = json.getJSONObject("current");
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(List.of(cities().get(i).getCityName(), current.getString("weather"), current.getInt("temp") + "°"), texts(row));
            // The expected background index comes from WeatherInfoUtils, using the current
            // weather_id and the day flag of the first hourly entry; it is resolved as drawable
            // bg_weather_city_<index>, and the row's ColorDrawable colour must match it.
            int bg = WeatherInfoUtils.getBgIndexByWeatherIdAndTime(current.getInt("weather_id"),
                    json.getJSONArray("hourly").getJSONObject(0).getInt("day"));
            int id = manager.getResources().getIdentifier("bg_weather_city_" + bg, "drawable", manager.getPackageName());
            assertEquals(((ColorDrawable) manager.getDrawable(id)).getColor(),
                    ((ColorDrawable) row.findViewById(R.id.root_constraint_view).getBackground()).getColor());
        }
        // getChildAt(0) is the first laid-out row, so Tokyo is on top on screen as well as at
        // adapter position 0.
        assertEquals("Tokyo", texts(list.getChildAt(0)).get(0));
        // In normal mode, tapping row 1 (Paris) finishes the manager with the city-manager code
        // and moves the pager to page 1.
        tapRow(list, 1);
        assertEquals(WeatherInfoUtils.RESULT_CODE_CITY_MANAGER, returnResult(manager, main));
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.vp_weather)).getCurrentItem());
    }

    @Test
    public void managerShowsLocalBeforeTheLocatedCityHasWeather() {
        AppTestSupport.agreeStatement();
        // Neither location nor a device position is set up here, so the located row has no weather
        // yet and shows placeholders.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = rows(openManager(main));
        assertEquals(List.of("Local", "--", "--"), texts(list.getChildAt(0)));
    }

    @Test
    public void editModeSelectsAndDeletesAndBackFollowsTheShowingCity() throws Exception {
        MainActivity main = startMain("paris", "london");
        CityManagerActivity manager = openManager(main);
        RecyclerView list = rows(manager);
        // A long press on the located row enters edit mode with nothing selected: the title counts
        // selections, the left icon becomes cancel and the bottom button reads Delete.
        longPress(list, 0);
        assertEquals("0 selected", title(manager));
        assertEquals(R.drawable.icon_cancle, drawableRes(manager.findViewById(R.id.iv_left)));
        assertEquals("Delete", texts(manager.findViewById(R.id.tv_city_bottom)).get(0));
        // Row 0, the located city, cannot be selected, so the count stays at 0.
        tapRow(list, 0);
        assertEquals("0 selected", title(manager));
        tapRow(list, 1);
        tapRow(list, 2);
        assertEquals("2 selected", title(manager));
        // Tapping a selected row again unselects it, which leaves only Paris selected.
        tapRow(list, 2);
        assertEquals("1 selected", title(manager));
        // Delete removes the one selected row, Paris, from both storage and the adapter, and
        // resets the count.
        click(manager, R.id.layout_city_bottom);
        assertEquals(List.of("Tokyo", "London"), names());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("0 selected", title(manager));

        // The first tap on the left icon leaves edit mode; the second closes the manager, and the
        // pager lands on page 1, where London sits now that Paris is gone.
        click(manager, R.id.iv_left);
        assertEquals("Manage cities", title(manager));
        assertEquals("Add", texts(manager.findViewById(R.id.tv_city_bottom)).get(0));
        click(manager, R.id.iv_left);
        assertEquals(WeatherInfoUtils.RESULT_CODE_CITY_MANAGER, returnResult(manager, main));
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.vp_weather)).getCurrentItem());
    }

    @Test
    public void draggingReordersTheStoredRowsAndKeepsTheSelection() throws Exception {
        CityManagerActivity manager = openManager(startMain("paris", "london"));
        RecyclerView list = rows(manager);
        // The row height sets the drag distance: moving 1.3 rows down carries the held row past
        // its neighbour.
        int height = list.getChildAt(0).getHeight();
        // The long press on Paris enters edit mode and selects it, so "1 selected" below shows
        // that the selection survived the move.
        longPress(list, 1);
        touch(list, 1, 0, height * 1.3f, true);
        // Paris has been dragged from position 1 to position 2; the check icons show that the
        // selection moved with Paris rather than staying at the position.
        assertEquals(List.of("Tokyo", "London", "Paris"), names());
        assertEquals("1 selected", title(manager));
        assertEquals(R.drawable.icon_select, drawableRes(list.getChildAt(1).findViewById(R.id.iv_check)));
        assertEquals(R.drawable.icon_selected, drawableRes(list.getChildAt(2).findViewById(R.id.iv_check)));
        // Dragging the located row 0 the same distance leaves the order unchanged.
        touch(list, 0, 0, height * 1.3f, true);
        assertEquals(List.of("Tokyo", "London", "Paris"), names());
    }

    @Test
    public void leftSwipeShowsTheRowsDeleteButtonExceptOnTheFirstRow() throws Exception {
        MainActivity main = startMain("paris");
        RecyclerView list = rows(openManager(main));
        // A leftward swipe of 80% of the list width on the located row reveals no delete button.
        touch(list, 0, -list.getWidth() * 0.8f, 0, false);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_single_delete).getVisibility());
        // On row 1 the same swipe shows the delete icon and hides the name; tapping the icon
        // removes Paris from storage.
        touch(list, 1, -list.getWidth() * 0.8f, 0, false);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_single_delete).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_city).getVisibility());
        row.findViewById(R.id.iv_single_delete).performClick();
        assertEquals(List.of("Tokyo"), names());
    }

    @Test
    public void languageChangeInTheManagerRefetchesAndStoresTheLanguage() throws Exception {
        MainActivity main = startMain("sao");
        CityManagerActivity manager = openManager(main);
        // The default locale is saved and restored in finally so that later tests keep English.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            Configuration config = new Configuration(manager.getResources().getConfiguration());
            config.setLocale(Locale.SIMPLIFIED_CHINESE);
            // Handing the manager a Chinese configuration makes it refetch every city; the wait
            // ends once every stored row records zh-CN as its language.
            manager.onConfigurationChanged(config);
            waitFor(() -> cities().stream().allMatch(c -> c.getLanguage().equals("zh-CN")));
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(cities().stream().allMatch(c -> c.getLanguage().equals("zh-CN")));
        String weather = new JSONObject(cities().get(1).getJsonCityWeather()).getJSONObject("current").getString("weather");
        // A first code point above 0x4e00, the start of the CJK Unified Ideographs block, shows
        // that the stored condition text is Chinese.
        assertTrue(weather.codePointAt(0) > 0x4e00);
        // The row's second text, the condition, shows the refetched value.
        assertEquals(weather, texts(rows(manager).getChildAt(1)).get(1));
    }

    // Only the located row is skipped: a searched city in the first row is found.
    @Test
    public void cityIndexInDbSkipsTheLocatedRow() {
        // The rows get city indexes 5, 8 and 9, at list positions 0, 1 and 2.
        store(5, 8, 9);
        assertEquals(0, BvProvider.getCityIndexInDb(5));
        assertEquals(2, BvProvider.getCityIndexInDb(9));
        BvProvider.updateAndInsertWeatherCity(AppTestSupport.city(1, 7, "Here"));
        // The row written by city(1, 7, "Here") exists, yet looking up index 7 yields -1, because
        // this row is the one skipped.
        assertEquals(-1, BvProvider.getCityIndexInDb(7));
    }

    @Test
    public void itemMoveSwapsTheIdsAndSavesBothRows() {
        store(5, 8, 9);
        ArrayList<BvWeatherCity> list = BvProvider.getWeatherCityRecordListFromDB();
        RecyclerCityManagerAdapter adapter = new RecyclerCityManagerAdapter(AppTestSupport.app(), list);
        // Moving position 1 to 2 swaps the contents of the two rows in storage while each list
        // entry keeps its _id. After the move, position 1 still has _id 2 but now carries
        // cityIndex 9, and the stored order reads 5, 9, 8.
        adapter.onItemMove(1, 2);
        assertEquals(List.of("City 5", "City 9", "City 8"), names());
        assertEquals(List.of(1, 2, 3), List.of(list.get(0).get_id(), list.get(1).get_id(), list.get(2).get_id()));
        assertEquals(9, list.get(1).getCityIndex());
        // Position 3 is past the last row of three, and the move changes nothing.
        adapter.onItemMove(2, 3);
        assertEquals(List.of("City 5", "City 9", "City 8"), names());
    }

    @Test
    public void providerServesItsThreeUriFormsAndRejectsOthers() {
        ContentResolver cr = AppTestSupport.app().getContentResolver();
        Uri table = BvProvider.BvWeatherCityColumns.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(BvProvider.BvWeatherCityColumns.CITY_INDEX, 101);
        // Inserting on the table Uri returns the row Uri with the new _id appended; in an empty
        // table the first insert gets _id 1.
        Uri row = cr.insert(table, values);
        values.put(BvProvider.BvWeatherCityColumns.CITY_INDEX, 102);
        cr.insert(table, values);
        // The third Uri form addresses a row by its cityIndex instead of its _id.
        Uri byIndex = Uri.withAppendedPath(table, "cityIndex/102");
        assertEquals(Uri.withAppendedPath(table, "1"), row);
        // The table Uri maps to the directory MIME type, and both single-row forms map to the item
        // type.
        assertEquals(BvProvider.CONTENT_TYPE, cr.getType(table));
        assertEquals(BvProvider.CONTENT_ITEM_TYPE, cr.getType(row));
        assertEquals(BvProvider.CONTENT_ITEM_TYPE, cr.getType(byIndex));
        try (Cursor all = cr.query(table, null, null, null, null); Cursor one = cr.query(row, null, null, null, null)) {
            // A write while the cursors are open leaves them readable.
            values.put(BvProvider.BvWeatherCityColumns.CITY_NAME, "Shanghai");
            // The update through the cityIndex form changes exactly the one row with cityIndex
            // 102.
            assertEquals(1, cr.update(byIndex, values, null, null));
            assertEquals(2, all.getCount());
            assertEquals(1, one.getCount());
        }
        assertEquals("Shanghai", BvProvider.getWeatherCityByIndex(102).getCityName());
        // Each single-row delete removes one row, so the table-wide delete that follows finds
        // nothing and returns 0.
        assertEquals(1, cr.delete(byIndex, null, null));
        assertEquals(1, cr.delete(row, null, null));
        assertEquals(0, cr.delete(table, null, null));
        // A non-numeric id and a negative cityIndex match none of the three forms: data calls
        // throw IllegalArgumentException, and getType throws UnsupportedOperationException.
        for (Uri bad : new Uri[]{Uri.withAppendedPath(table, "x"), Uri.withAppendedPath(table, "cityIndex/-1")}) {
            assertThrows(IllegalArgumentException.class, () -> cr.query(bad, null, null, null, null));
            assertThrows(IllegalArgumentException.class, () -> cr.insert(bad, values));
            assertThrows(IllegalArgumentException.class, () -> cr.update(bad, values, null, null));
            assertThrows(IllegalArgumentException.class, () -> cr.delete(bad, null, null));
            assertThrows(UnsupportedOperationException.class, () -> cr.getType(bad));
        }
    }

    /** The main screen showing the located city (Tokyo), then the cities added through the manager. */
    private MainActivity startMain(String... added) throws Exception {
        // With the statement agreed and location granted, MainActivity locates at once; the
        // coordinates are Tokyo's.
        AppTestSupport.agreeStatement();
        AppTestSupport.grantLocation();
        AppTestSupport.placeDevice(35.68, 139.65);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The located row 0 gets its weather before any city is added, so added cities take index
        // 1 onward.
        waitFor(() -> cities().get(0).getJsonCityWeather() != null);
        for (String keyword : added) {
            // Each keyword is previewed and then committed with the add bar, in the order given.
            preview(main, keyword);
            click(main, R.id.tv_add_city);
        }
        return main;
    }

    private CityManagerActivity openManager(MainActivity main) {
        // The click queues CityManagerActivity for a result, and started() launches it.
        click(main, R.id.ib_city_manager);
        return started(main, CityManagerActivity.class);
    }

    /** The manager's bottom button in normal mode. */
    private static AddCityActivity openAddCity(CityManagerActivity manager) {
        click(manager, R.id.layout_city_bottom);
        return started(manager, AddCityActivity.class);
    }

    /** Runs the started activity as the launcher would. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // The shadow hands back each recorded launch once, so consecutive calls see consecutive
        // launches; reusing the intent passes its extras to the new activity.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Manager's add button, a search and a tap on the first row: the main screen previews it. */
    private void preview(MainActivity main, String keyword) throws Exception {
        // The row count before the add; the wait below ends when a row at that index exists and
        // has weather.
        int before = cities().size();
        CityManagerActivity manager = openManager(main);
        AddCityActivity add = openAddCity(manager);
        tapRow(search(add, keyword), 0);
        // Result codes are ignored here, and the tests assert them where they matter.
        returnResult(add, manager);
        returnResult(manager, main);
        waitFor(() -> cities().size() > before && cities().get(before).getJsonCityWeather() != null);
    }

    private static RecyclerView search(AddCityActivity add, String keyword) throws Exception {
        View noMatch = add.findViewById(R.id.view_no_match);
        RecyclerView list = add.findViewById(R.id.list_view_city_add);
        if (keyword != null) {
            ((SearchView) add.findViewById(R.id.search_button)).setQuery(keyword, true);
        }
        // The search is done when the waiting view is gone and either rows or the no-match view
        // are showing.
        waitFor(() -> add.findViewById(R.id.view_waiting).getVisibility() == View.GONE
                && (list.getChildCount() > 0 || noMatch.getVisibility() == View.VISIBLE));
        return list;
    }

    private static RecyclerView rows(CityManagerActivity manager) {
        RecyclerView list = manager.findViewById(R.id.recyclerview_city_manager);
        // Idling lets the adapter bind, so view holders exist for the lookups by position.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void longPress(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // Idling lets the edit-mode changes to the title, icons and bottom button land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the row's centre, held for a long press when asked, moved by (dx, dy) and lifted. */
    private static void touch(RecyclerView list, int position, float dx, float dy, boolean hold) {
        // A frame is drawn first, as on a device: ItemTouchHelper drops ended animations only then.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // getX and getY are relative to the RecyclerView, so this is the row's centre in the
        // coordinates the list receives.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 1000 ms passes the long-press timeout, so ItemTouchHelper starts a drag; 20
        // ms starts a plain swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 20));
        // Ten equal steps of dx/10 and dy/10, each followed by 20 ms, give a gradual move; for
        // example, dy = 130 px moves 13 px per step.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Two seconds lets the settle animation and any resulting move or swipe finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int drawableRes(View image) {
        // The resource id the drawable was created from, as recorded by Robolectric's shadow.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished activity's result to the activity that started it; returns the code. */
    private static int returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        ShadowActivity finished = shadowOf(from);
        // Delivers the result as onActivityResult would; the finishing activity's own intent
        // identifies the original request.
        shadowOf(to).receiveResult(from.getIntent(), finished.getResultCode(), finished.getResultIntent());
        return finished.getResultCode();
    }

    private static String page(MainActivity main, int position) {
        // ViewPager2's first child is its internal RecyclerView, and a page that is not bound
        // yields an empty string.
        RecyclerView pages = (RecyclerView) ((ViewPager2) main.findViewById(R.id.vp_weather)).getChildAt(0);
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : String.join("|", texts(holder.itemView));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void assertVisible(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    /**
     * Stores rows holding only a cityIndex and the name "City <n>"; for example, 5 becomes "City
     * 5".
     */
    private static void store(long... cityIndexes) {
        for (long index : cityIndexes) {
            BvWeatherCity city = new BvWeatherCity();
            city.setCityIndex(index);
            city.setCityName("City " + index);
            BvProvider.updateAndInsertWeatherCity(city);
        }
    }

    private static List<BvWeatherCity> cities() {
        // Each call reads storage afresh, so waits that poll it see new writes.
        return BvProvider.getWeatherCityRecordListFromDB();
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (BvWeatherCity city : cities()) {
            names.add(city.getCityName());
        }
        return names;
    }
}
