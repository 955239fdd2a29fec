/*
 * Shows one full-page weather view per city in a RecyclerView, filling each page from that city's
 * cached weather JSON. onBindViewHolder picks the location or not-updated placeholder, or calls
 * showMainWeather. That method parses the JSON once and passes the current, daily and hourly parts
 * to the show* helpers in a fixed order, then picks the page background from the current weather
 * id and the first hour's "day" field. Each holder also owns a native ad container that refreshAd
 * loads after a delay; the holder's refresh flag allows one pending load per holder. A pull past
 * the top of a page reaches the swipe-refresh listener set through setOnUpdateListener.
 */
package com.jalnenor.weather.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.activities.FifteenDaysDetailActivity;
import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.admob.AdmobAdvancede;
import com.jalnenor.weather.bvinterface.IBvAdStatusListener;
import com.jalnenor.weather.bvinterface.IBvUpdateCurrentWeather;
import com.jalnenor.weather.bvinterface.IBvWeatherSwipeRefresh;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.entity.BvWeatherDaily;
import com.jalnenor.weather.entity.BvWeatherHourly;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.utils.ApplicationExecutors;
import com.jalnenor.weather.utils.ApplicationUtils;
import com.jalnenor.weather.utils.DateUtil;
import com.jalnenor.weather.utils.PermissionCheckUtils;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;
import com.jalnenor.weather.views.BvLineChartView;
import com.jalnenor.weather.views.BvNestedScrollView;
import com.jalnenor.weather.views.BvSunMoonGraphics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Positions map one-to-one onto mWeatherCity, so every method that takes a position indexes that
 * list directly.
 */
public class WeatherPageAdapter extends RecyclerView.Adapter<WeatherPageAdapter.WeatherViewHolder> {
    static final String TAG = "WeatherPageAdapter";
    private Activity mContext;
    // 只有第一项，显示定位界面的时候，是否需要等待
    boolean needWaitingWin  = false;
    /**
     * Held by reference, not copied; only setWeatherCityList replaces it, and getItemCount,
     * getItemId and the bind path all read it.
     */
    private List<BvWeatherCity> mWeatherCity;
    final String   degree = "°";
    /**
     * Stays null until setOnUpdateListener is given a non-null listener; the shared scroll
     * callback checks for null before forwarding.
     */
    IBvWeatherSwipeRefresh updateListener;
    /**
     * One instance is shared by all pages and attached to each page's nested scroll view in
     * onBindViewHolder; it only forwards to updateListener, so with no listener set the event is
     * just logged.
     */
    IBvUpdateCurrentWeather listener = new IBvUpdateCurrentWeather() {
        @Override
        public void updateCurrentWeather() {
            TLog.i(TAG, "updateCurrentWeather");
            if (updateListener != null) {
                updateListener.swipeRefreshWeatherMain();
            }
        }
    };

    /**
     * Used only by refreshAd, to post the delayed ad load on the main thread.
     */
    private ApplicationExecutors     executors;

    /**
     * refreshAd later casts context to MainActivity, so any other Activity passed here throws
     * ClassCastException when a delayed ad task runs.
     */
    public WeatherPageAdapter(Activity context, ApplicationExecutors applicationExecutors,
                                    List<BvWeatherCity> weatherCitys) {
        mContext = context;
        executors = applicationExecutors;
        mWeatherCity = weatherCitys;
    }

    /**
     * weatherCitys must be non-null, because the size log reads it before notifyDataSetChanged
     * rebinds every page; loading only matters for the first page when it has no weather JSON.
     */
    public void setWeatherCityList(List<BvWeatherCity> weatherCitys, boolean loading) {
        mWeatherCity = weatherCitys;
        needWaitingWin = loading;
        TLog.i(TAG, "setWeatherCityList: mWeatherCitys size= " + mWeatherCity.size());
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and the earlier listener is kept, so this method cannot clear it.
     */
    public void setOnUpdateListener(IBvWeatherSwipeRefresh swipeRefreshListener) {
        if (swipeRefreshListener != null) {
            updateListener = swipeRefreshListener;
        }
    }

    /**
     * Fills the placeholder state: background from the fixed arguments 1 and 0, a dash for the
     * temperature, the current-location label and the not-updated text. It logs entry 0 whatever
     * the position is, so the list must not be empty; the location pin shows only on the first
     * page.
     */
    private void showWeatherLocationFailed(int position, WeatherViewHolder holder) {
        TLog.i(TAG, "showWeatherLocationFailed: mWeatherCity.get(0).getJsonCityWeather() = "
                + mWeatherCity.get(0).getJsonCityWeather());
        displayBackground(holder, 1, 0);
        holder.tv_current_temp.setText("-");
        holder.tv_current_city.setText(mContext.getResources().getString(R.string.current_location));

        holder.tv_current_weather.setText(mContext.getResources().getString(R.string.not_update));
        if (position==0){
            holder.iv_current_city.setVisibility(View.VISIBLE);
        }else {
            holder.iv_current_city.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides all weather sections together. On GONE the waiting spinner appears only when
     * loading is true and location permission is granted. On VISIBLE the spinner is hidden. Any
     * other value, such as INVISIBLE, leaves the spinner as it was.
     */
    private void setViewsVisibility(WeatherViewHolder holder, int viewCode, boolean loading) {
        holder.listview_hourly_weather.setVisibility(viewCode);
        holder.bv_daily_hor_scroll_view.setVisibility(viewCode);
        holder.tv_daily_fifteen_more.setVisibility(viewCode);
        holder.tv_today_detail.setVisibility(viewCode);
        holder.tv_sun_rise_and_down.setVisibility(viewCode);
        holder.view_moji_support.setVisibility(viewCode);
        holder.view_sun_moon.setVisibility(viewCode);
        holder.view_today_detail.setVisibility(viewCode);
        holder.ll_real_feel.setVisibility(viewCode);

        if (viewCode == View.GONE) {
            if (loading && PermissionCheckUtils.hasLocationPermission(mContext)) {
                holder.view_waiting.setVisibility(View.VISIBLE);
                ViewUtils.rotateAnim(holder.iv_waiting, 2000);
            } else {
                holder.view_waiting.setVisibility(View.GONE);
            }
        } else if (viewCode == View.VISIBLE) {
            holder.view_waiting.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a drawable name from the index that WeatherInfoUtils returns, for example index 3
     * gives "bg_weather_3", and looks the resource up by that name.
     */
    private void displayBackground(WeatherViewHolder holder, int weatherId, int dayOver) {
        int bgIndex = WeatherInfoUtils.getBgIndexByWeatherIdAndTime(weatherId, dayOver);
        String bgName = "bg_weather_" + bgIndex;
        TLog.i(TAG, "displayBackground: bgName = " + bgName);
        int bgDrawableId = ViewUtils.getResourceIdByIdentifier(mContext, bgName);
        holder.itemView.setBackgroundResource(bgDrawableId);
    }

    /**
     * Does the same lookup as displayBackground but returns the resource id, which the fifteen-day
     * click handler passes to the detail screen.
     */
    private int getWeatherBgResId(int weatherId, int dayOver) {
        int bgIndex = WeatherInfoUtils.getBgIndexByWeatherIdAndTime(weatherId, dayOver);
        String bgName = "bg_weather_" + bgIndex;
        return ViewUtils.getResourceIdByIdentifier(mContext, bgName);
    }

    /**
     * Reads the current, daily and hourly parts in a fixed order: current text, hourly strip,
     * today details and sun/moon, background, then the daily chart. A missing key or an index past
     * an array end throws JSONException, which is caught below. Sections filled before the failure
     * keep their new values, and later ones keep whatever the recycled holder showed before.
     */
    private void showMainWeather(int positon, WeatherViewHolder holder) {
        BvWeatherCity bvWeatherCity = mWeatherCity.get(positon);
        String jsonCityWeather = bvWeatherCity.getJsonCityWeather();
        // Without weather JSON the page shows the not-updated defaults under the city's name, so a
        // recycled holder keeps nothing of the city it showed before.
        if (jsonCityWeather == null) {
            setViewsVisibility(holder, View.GONE, false);
            showWeatherLocationFailed(positon, holder);
            // Replaces the current-location label that showWeatherLocationFailed has just set, so
            // a non-first page still names its own city.
            holder.tv_current_city.setText(bvWeatherCity.getCityName());
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonCityWeather);
            JSONObject current = jsonObject.getJSONObject("current");
            JSONArray daily = jsonObject.getJSONArray("daily");

            // The today index selects today's daily entry. For example, with an index of 1,
            // daily[1] supplies the low and high temperatures and daily[2] is treated as tomorrow;
            // both entries must exist.
            int todayIndex = WeatherInfoUtils.getDailyTodayIndex(jsonCityWeather);
            TLog.i(TAG, "showMainWeather: todayIndex = " + todayIndex);
            if (daily != null) {
                // The temperature range comes from today's daily entry, not from "current", and is
                // shown as high over low.
                JSONObject currentDailyItem = (JSONObject) daily.get(todayIndex);
                int min = currentDailyItem.getInt("temp_low");
                int max = currentDailyItem.getInt("temp_high");

                showWeatherCurrent(positon, current, min, max, holder);
            }

            JSONArray hourly = jsonObject.getJSONArray("hourly");
            if (hourly != null) {
                JSONObject currentDay = (JSONObject) daily.get(todayIndex);
                // Tomorrow's entry is needed because after today's sunset the hourly strip places
                // tomorrow's sunrise and sunset instead.
                JSONObject tomorrow = (JSONObject) daily.get(todayIndex + 1);
                showWeatherHourly(hourly, currentDay, tomorrow, holder);
            }

            // The same two daily entries are fetched again here for the details panel and the
            // sun/moon panel.
            JSONObject currentDay = (JSONObject) daily.get(todayIndex); // today
            JSONObject tomorrow = (JSONObject) daily.get(todayIndex + 1);
            if (current != null && currentDay != null) {
                showWeatherTodayDetail(current, currentDay, holder);
                showSunMoonInfo(currentDay, holder);
            }

            int weatherId = current.getInt("weather_id");
            JSONObject firstHour = (JSONObject) hourly.get(0);
            // The first hourly entry's "day" value, together with the current weather id, chooses
            // the background and is captured for the fifteen-day screen.
            int dayOver = firstHour.getInt("day");
            displayBackground(holder, weatherId, dayOver);

            if (daily != null) {
                TLog.i(TAG, "showWeatherDaily:city is " + bvWeatherCity.getCityName());
                showWeatherDaily(jsonCityWeather, daily, holder, weatherId, dayOver);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two lists that share the same BvWeatherDaily objects: every daily entry for the
     * detail screen, and only the first showNumber entries for the main-page chart. For example,
     * with 15 entries and a display count of 7, the chart gets entries 0 to 6 and the detail
     * screen gets 0 to 14. The chart also receives the today index so it can mark today.
     */
    private void showWeatherDaily(String weather, JSONArray daily, WeatherViewHolder holder,
                                  int weatherId, int dayOver) throws JSONException {
        List<BvWeatherDaily> fifteenDailyList = new ArrayList<>();
        List<BvWeatherDaily> dailyListMain = new ArrayList<>();
        int showNumber = mContext.getResources().getInteger(R.integer.daily_main_page_display_count);
        for (int i = 0; i < daily.length(); i++) {
            BvWeatherDaily bvWeatherDaily = new BvWeatherDaily();
            JSONObject dailyObject = (JSONObject) daily.get(i);

            bvWeatherDaily.setPredictDate(dailyObject.getString("predict_date"));
            bvWeatherDaily.setIconDay(dailyObject.getInt("icon_day"));
            bvWeatherDaily.setIconNight(dailyObject.getInt("icon_night"));
            bvWeatherDaily.setTempHigh(dailyObject.getInt("temp_high"));
            bvWeatherDaily.setTempLow(dailyObject.getInt("temp_low"));
            bvWeatherDaily.setWeatherDay(dailyObject.getString("weather_day"));
            bvWeatherDaily.setWeatherNight(dailyObject.getString("weather_night"));

            // add(i, ...) here appends, since i always equals the list size at this point.
            fifteenDailyList.add(i, bvWeatherDaily);
            if (i < showNumber) {
                dailyListMain.add(i, bvWeatherDaily);
            }
        }

        int todayIndex = WeatherInfoUtils.getDailyTodayIndex(weather);

        TLog.i(TAG, "showWeatherDaily: dailyList.seize = " + fifteenDailyList.size() + " todayIndex = " + todayIndex);
        holder.bv_daily_line_chart_view.setWeatherDailyList(dailyListMain, todayIndex);

        //15 days UnderLine
        holder.tv_daily_fifteen_more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.tv_daily_fifteen_more.getPaint().setAntiAlias(true);//抗锯齿
        // Each bind replaces the click handler, so the handler always holds the latest page data:
        // its daily list, weather id and day flag. The today index is computed again from the JSON
        // string when the link is clicked.
        holder.tv_daily_fifteen_more.setOnClickListener(v ->
        {
            Intent intent = new Intent(mContext, FifteenDaysDetailActivity.class);
            Bundle bundle = new Bundle();
            // The cast works because the list is an ArrayList, which implements Serializable.
            bundle.putSerializable("dailyList", (Serializable) fifteenDailyList);
            // Despite the "bgcolor" key, the value is the background drawable's resource id.
            intent.putExtra("bgcolor", getWeatherBgResId(weatherId, dayOver));
            intent.putExtra("todayIndex", WeatherInfoUtils.getDailyTodayIndex(weather));
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        });
    }

    /**
     * Everything comes from "current" except the precipitation probability, which comes from
     * today's daily entry. The wind text puts direction, level and unit string together with no
     * separator, so direction "N" and level 3 give "N3" followed by the unit.
     */
    private void showWeatherTodayDetail(JSONObject current, JSONObject currentDay, WeatherViewHolder holder) throws JSONException {
        StringBuilder wDirAndLevel = new StringBuilder();
        String windDir = current.getString("wind_dir");
        int windLevel = current.getInt("wind_level");
        wDirAndLevel.append(windDir).append(windLevel).
                append(mContext.getResources().getString(R.string.wind_class));
        holder.tv_today_wind_dir_and_level.setText(wDirAndLevel.toString());
        int uvi = current.getInt("uvi");
        String uviStr = WeatherInfoUtils.getUviStrByLevel(mContext, uvi);
        holder.tv_today_uvi_level.setText(uviStr);
        int iTodayWSpd = current.getInt("wspd");
        holder.tv_today_wind_speed.setText(
                iTodayWSpd + mContext.getResources().getString(R.string.string_metre_second_unit));

        int iTodayHumidity = current.getInt("humidity");
        holder.tv_today_humidity.setText(iTodayHumidity + "%");
        int iTodayMslp = current.getInt("mslp");
        holder.tv_today_mslp.setText(iTodayMslp + mContext.getResources().getString(R.string.string_hpa));

        int iTodayPop = currentDay.getInt("pop");
        holder.tv_today_precipitation_probability.setText(iTodayPop + "%");
        int iTodayVis = current.getInt("vis");
        String strTodayVis;
        // Values above 1000 are shown in kilometres using integer division, so 15600 becomes "15"
        // plus the kilometre unit. Exactly 1000 or less stays in metres, so 1000 shows as "1000"
        // plus the metre unit.
        if (iTodayVis > 1000) {
            strTodayVis = iTodayVis / 1000 + mContext.getResources().getString(R.string.kilometer);
        } else {
            strTodayVis = iTodayVis + mContext.getResources().getString(R.string.meter);
        }
        holder.tv_today_visibility.setText(strTodayVis);
    }

    /**
     * An unrecognised moon phase gives empty text. The sun/moon graphic gets the four formatted
     * times plus the device clock time as read at bind, and that time stays the same until the
     * page is bound again.
     */
    private void showSunMoonInfo(JSONObject currentDay, WeatherViewHolder holder) throws JSONException {
        String moonPhase = currentDay.getString("moon_phase");
        String moonPhaseName = parseMoonPhase(moonPhase);
        holder.tv_moon_phase.setText(moonPhaseName);

        String startSunTime = currentDay.getString("sun_rise");
        String endSunTime = currentDay.getString("sun_down");
        holder.tv_sun_rise_time.setText(WeatherInfoUtils.getTimeString(startSunTime));
        holder.tv_sun_down_time.setText(WeatherInfoUtils.getTimeString(endSunTime));

        String startMoonTime = currentDay.getString("moon_rise");
        String endMoonTime = currentDay.getString("moon_down");
        holder.tv_moon_rise_time.setText(WeatherInfoUtils.getTimeString(startMoonTime));
        holder.tv_moon_down_time.setText(WeatherInfoUtils.getTimeString(endMoonTime));

        holder.view_sun_circle.setTimes(
                WeatherInfoUtils.getTimeString(startSunTime),
                WeatherInfoUtils.getTimeString(endSunTime),
                WeatherInfoUtils.getTimeString(startMoonTime),
                WeatherInfoUtils.getTimeString(endMoonTime),
                DateUtil.longToStringFromHHmm(System.currentTimeMillis())
        );
    }

    /**
     * Logs the four formatted rise and set times and the current time, then passes the same values
     * to the holder's sun circle in the same way showSunMoonInfo does.
     */
    private static void logSunMoonTimes(String startSunTime, String endSunTime, String startMoonTime, String endMoonTime, WeatherViewHolder holder, View view) {
        TLog.i(TAG, "view_sun_circle startSunTime is " + WeatherInfoUtils.getTimeString(startSunTime));
        TLog.i(TAG, "view_sun_circle endSunTime is " + WeatherInfoUtils.getTimeString(endSunTime));
        TLog.i(TAG, "view_sun_circle startMoonTime is " + WeatherInfoUtils.getTimeString(startMoonTime));
        TLog.i(TAG, "view_sun_circle endMoonTime is " + WeatherInfoUtils.getTimeString(endMoonTime));
        TLog.i(TAG, "view_sun_circle currentTime is " + DateUtil.longToStringFromHHmm(System.currentTimeMillis()));

        holder.view_sun_circle.setTimes(
                WeatherInfoUtils.getTimeString(startSunTime),
                WeatherInfoUtils.getTimeString(endSunTime),
                WeatherInfoUtils.getTimeString(startMoonTime),
                WeatherInfoUtils.getTimeString(endMoonTime),
                DateUtil.longToStringFromHHmm(System.currentTimeMillis())
        );
    }

    /**
     * The icon resource is found by name, so icon 7 resolves the drawable named "icon_7". The
     * visibility check result is only logged, and the location pin shows only on the first page.
     */
    private void showWeatherCurrent(int position, JSONObject current, int min, int max, WeatherViewHolder holder) throws JSONException {
        Boolean isVisible = ViewUtils.checkIsVisible(mContext, holder.tv_current_temp);
        TLog.i(TAG, "showSunMoonInfo: isVisible = " + isVisible);
        String strTemp = current.getInt("temp")
                + mContext.getResources().getString(R.string.degree);
        holder.tv_current_temp.setText(strTemp);
        String iconStr = "icon_" + current.getInt("icon");
        int curIconDraableId = ViewUtils.getResourceIdByIdentifier(mContext, iconStr);
        holder.iv_current_icon.setImageResource(curIconDraableId);
        holder.tv_current_city.setText(mWeatherCity.get(position).getCityName());
        holder.tv_current_weather.setText(current.getString("weather"));
        String tempRang = max + "°/" + min + "°";
        holder.tv_current_temp_range.setText(tempRang);
        String realFeel = current.getInt("real_feel") + "°";
        holder.tv_current_real_feel.setText(" " + realFeel);
        if (position==0){
            holder.iv_current_city.setVisibility(View.VISIBLE);
        }else {
            holder.iv_current_city.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one item per hour and then inserts sunrise and sunset markers. Each marker index is
     * the last hour whose time is at or before the chosen event, since later matches overwrite
     * earlier ones. The events chosen depend on where the first hour falls: at or before today's
     * sunrise uses today's sunrise and sunset; before today's sunset uses tomorrow's sunrise and
     * today's sunset; otherwise it uses tomorrow's sunrise and sunset.
     */
    private void showWeatherHourly(JSONArray hourly, JSONObject currentDay, JSONObject tomorrow,
                                   WeatherViewHolder holder) throws JSONException {
        JSONObject firstHour = (JSONObject) hourly.get(0);
        String firstHourTime = firstHour.getString("predict_time");
        long time0Millis = WeatherInfoUtils.getDateTimeMillis(firstHourTime);
        int indexSunRise = -1;
        int indexSunDown = -1;

        long sunRise = WeatherInfoUtils.getDateTimeMillis(currentDay.getString("sun_rise"));
        long sunRiseT = WeatherInfoUtils.getDateTimeMillis(tomorrow.getString("sun_rise"));
        long sunDown = WeatherInfoUtils.getDateTimeMillis(currentDay.getString("sun_down"));
        long sunDownT = WeatherInfoUtils.getDateTimeMillis(tomorrow.getString("sun_down"));

        ArrayList<BvWeatherHourly> bvWeatherHourlyList = new ArrayList<>();
        for (int i = 0; i < hourly.length(); i++) {
            BvWeatherHourly tempHourly = new BvWeatherHourly();
            JSONObject hourlyItem = (JSONObject) hourly.get(i);

            String predict_time = hourlyItem.getString("predict_time");
            predict_time = WeatherInfoUtils.getTimeString(predict_time);
            tempHourly.setHourlyPredictTime(predict_time);
            String iconStr = "icon_" + hourlyItem.getInt("icon");
            int iconDrawableId = ViewUtils.getResourceIdByIdentifier(mContext, iconStr);
            tempHourly.setHourlyIcon(iconDrawableId);
            tempHourly.setHourlyTemp(hourlyItem.getInt("temp"));
            bvWeatherHourlyList.add(i, tempHourly);
            long curTime = WeatherInfoUtils.getDateTimeMillis(hourlyItem.getString("predict_time"));

            // Example: the first hour is 06:00, sunrise is 06:30 and sunset is 18:40, with hourly
            // items from 06:00 on. Only 06:00 is at or before sunrise, so indexSunRise becomes 0,
            // and the 18:00 item at index 12 is the last one at or before sunset, so indexSunDown
            // becomes 12.
            if (time0Millis <= sunRise) {
                if (curTime <= sunRise) {
                    indexSunRise = i;
                }
                if (curTime <= sunDown) {
                    indexSunDown = i;
                }
            } else if (time0Millis < sunDown) {
                if (curTime <= sunRiseT) {
                    indexSunRise = i;
                }
                if (curTime <= sunDown) {
                    indexSunDown = i;
                }
            } else {
                if (curTime <= sunRiseT) {
                    indexSunRise = i;
                }
                if (curTime <= sunDownT) {
                    indexSunDown = i;
                }
            }
        }

        BvWeatherHourly bvSunRise = new BvWeatherHourly();
        bvSunRise.setHourlyIcon(R.drawable.icon_sun_rise);
        BvWeatherHourly bvSunDown = new BvWeatherHourly();
        bvSunDown.setHourlyIcon(R.drawable.icon_sun_down);
        TLog.i(TAG, "showWeatherHourly:  indexSunRise = " + indexSunRise + " indexSunDown = " + indexSunDown);
        // If neither index is valid and ordered, for example both are -1 or both are equal, no
        // markers are added.
        if (indexSunRise >= 0 && indexSunRise < indexSunDown) {
            bvSunRise.setHourlyTemp(200);
            if (time0Millis < sunDown) {
                bvSunRise.setHourlyPredictTime(WeatherInfoUtils.getTimeString(currentDay.getString("sun_rise")));
                bvSunDown.setHourlyPredictTime(WeatherInfoUtils.getTimeString(currentDay.getString("sun_down")));
            } else {
                bvSunRise.setHourlyPredictTime(WeatherInfoUtils.getTimeString(tomorrow.getString("sun_rise")));
                bvSunDown.setHourlyPredictTime(WeatherInfoUtils.getTimeString(tomorrow.getString("sun_down")));
            }
            bvWeatherHourlyList.add(indexSunRise + 1, bvSunRise);

            bvSunDown.setHourlyTemp(300);
            if ((indexSunDown + 1) <= 26) {
                // Adds one more to the index because the sunrise marker inserted first pushed
                // every later hour along by one. In the 06:00 example, sunrise goes in at 1, 18:00
                // moves to 13, and sunset goes in at 14, right after it. The second marker is
                // added only when its index plus 1 is at most 26.
                bvWeatherHourlyList.add(indexSunDown + 1 + 1, bvSunDown);
            }
        } else if (indexSunDown >= 0 && indexSunDown < indexSunRise) {
            bvSunDown.setHourlyTemp(300);
            bvSunDown.setHourlyPredictTime(WeatherInfoUtils.getTimeString(currentDay.getString("sun_down")));
            // In the 12:00 example, the sunset marker goes in at 7, after 18:00, and tomorrow's
            // sunrise goes in at 20, after 06:00, which has moved to 19.
            bvWeatherHourlyList.add(indexSunDown + 1, bvSunDown);

            bvSunRise.setHourlyTemp(200);
            bvSunRise.setHourlyPredictTime(WeatherInfoUtils.getTimeString(tomorrow.getString("sun_rise")));
            if ((indexSunRise + 1) <= 26) {
                bvWeatherHourlyList.add(indexSunRise + 1 + 1, bvSunRise);
            }
        }

        // Every bind creates a new hourly adapter and horizontal layout manager, replacing the
        // ones the recycled list had before.
        RecyclerHourlyAdapter hourlyAdapter = new RecyclerHourlyAdapter(mContext, bvWeatherHourlyList);
        TLog.i(TAG, "showWeatherHourly: hourlyList = " + bvWeatherHourlyList.size());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        holder.listview_hourly_weather.setLayoutManager(linearLayoutManager);

        holder.listview_hourly_weather.setAdapter(hourlyAdapter);
    }

    @NonNull
    @Override
    public WeatherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout root's own layout params, so full-size
        // params are set explicitly to make each page fill the list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_weather_display, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The holder gets the activity so it can create its ad container wrapper.
        return new WeatherViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherViewHolder holder, int position) {
        if (holder.rootView != null) {
            // rootView can be null when the layout has no view with that id, and then this page
            // has no top-pull callback.
            holder.rootView.setOnBvNestedScrollVieTopGlow(listener);
        }

        // Called on every bind; the holder's refresh flag turns repeat calls into no-ops while a
        // load is pending.
        refreshAd(position, holder);

        // 关闭广告
        holder.adClose.setOnClickListener(v -> {
            if (holder.admobNativeAdvancede != null) {
                holder.admobNativeAdvancede.destoryNativeAd();
            }
        });

        // Only the first page can show the location state. Other pages without weather JSON go
        // through showMainWeather, which shows the not-updated defaults under the city's name.
        if (position == 0 && mWeatherCity.get(position).getJsonCityWeather() == null) {
            // needWaitingWin only takes effect here, on the first page, while it has no weather
            // JSON.
            setViewsVisibility(holder, View.GONE, needWaitingWin);
            showWeatherLocationFailed(position, holder);
        } else {
            // Sections are made visible before parsing, so if parsing fails they stay visible with
            // the holder's older content.
            setViewsVisibility(holder, View.VISIBLE, false);
            showMainWeather(position, holder);
        }
    }

    @Override
    public int getItemCount() {
        // The page count always follows the current list.
        return mWeatherCity.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the city's stored id; RecyclerView only uses it when stable ids are turned on,
        // and this class does not turn them on itself.
        return mWeatherCity.get(position).get_id();
    }

    /**
     * Sets refresh to true before posting the delayed task; only the three ad callbacks reset it
     * to false. The position is captured at scheduling time and is used only in logs, even if the
     * holder has since been bound to another city.
     */
    private void refreshAd(int position, WeatherViewHolder holder) {
        TLog.i(TAG, "try to start refresh ad task position:" + position);
        if (holder.refresh) {
            return;
        }

        TLog.i(TAG, "started refresh ad task position:" + position);
        holder.refresh = true;
        // When the task runs it sets up ads, colours the container and installs the status
        // listener. It then starts a load only when MainActivity reports the add-city button gone
        // and the hourly list is visible, which means the page is showing weather and not the
        // placeholder.
        executors.mainThread().delayedExecute(10000L, () -> {
            MainActivity activity = (MainActivity) mContext;
            AdmobAdvancede.initMobileAds(mContext);
            holder.adLayout.setBackgroundColor(mContext.getResources().getColor(R.color.ad_bg_color));
            IBvAdStatusListener listener = new IBvAdStatusListener() {
                @Override
                public void onLoadSuccess() {
                    // Clearing the flag on success, destroy or failure lets the next bind schedule
                    // a new ad load.
                    holder.refresh = false;
                    TLog.i(TAG, "ad onLoadSuccess position is " + position);
                    holder.adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDestroyed() {
                    holder.refresh = false;
                    TLog.i(TAG, "ad onDestroyed position:: " + position);
                    holder.adLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed() {
                    holder.refresh = false;
                    TLog.i(TAG, "ad onLoadFailed position:" + position);
                }
            };
            holder.admobNativeAdvancede.setAdStatusListener(listener);

            if (holder.admobNativeAdvancede != null && activity.isAddCityButtonGone()) {
                if (holder.listview_hourly_weather.getVisibility() == View.VISIBLE) {
                    holder.admobNativeAdvancede.refreshAd(mContext, holder.adClose);
                }
            }
        });
    }

    /**
     * moon phase convert to name
     */
    private String parseMoonPhase(String moonPhase) {
        // Matches eight case-sensitive phase keys to localised strings through the application
        // context; null, empty or any other key gives an empty string.
        String moonPhaseName = "";
        if (!TextUtils.isEmpty(moonPhase) && moonPhase.equals("New")) {
            //新月
            moonPhaseName = ApplicationUtils.getApplication().getString(R.string.string_moon_phase_new);
        } else if (!TextUtils.isEmpty(moonPhase) && moonPhase.equals("WaxingCrescent")) {
            //峨眉月
            moonPhaseName = ApplicationUtils.getApplication().getString(R.string.string_moon_phase_waxingcrescent);
        } else if (!TextUtils.isEmpty(moonPhase) && moonPhase.equals("First")) {
            //上弦月
            moonPhaseName = ApplicationUtils.getApplication().getString(R.string.string_moon_phase_first);
        } else if (!TextUtils.isEmpty(moonPhase) && moonPhase.equals("WaxingGibbous")) {
            //盈凸月
            moonPhaseName = ApplicationUtils.getApplication().getString(R.string.string_moon_phase_waxinggibbous);
        } else if (!TextUtils.isEmpty(moonPhase) && moonPhase.equals("Full")) {
            //满月
            moonPhaseName = ApplicationUtils.getApplication().getString(R.string.string_moon_phase_full);
        } else if (!TextUtils.isEmpty(moonPhase) && moonPhase.equals("WaningGibbous")) {
            //亏凸月
            moonPhaseName = ApplicationUtils.getApplication().getString(R.string.string_moon_phase_waninggibbous);
        } else if (!TextUtils.isEmpty(moonPhase) && moonPhase.equals("Last")) {
            //下弦月
            moonPhaseName = ApplicationUtils.getApplication().getString(R.string.string_moon_phase_last);
        } else if (!TextUtils.isEmpty(moonPhase) && moonPhase.equals("WaningCrescent")) {
            //残月
            moonPhaseName = ApplicationUtils.getApplication().getString(R.string.string_moon_phase_waningcrescent);
        }
        return moonPhaseName;
    }

    /**
     * Looks up every page view once at creation, and creates one ad wrapper per holder tied to
     * that holder's ad container.
     */
    public static class WeatherViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_current_temp;
        private final TextView tv_current_city;
        private final TextView tv_current_weather;
        private final ImageView iv_current_city;

        private final LinearLayout view_waiting;
        private final ImageView iv_waiting;
        private final RecyclerView listview_hourly_weather;
        private final HorizontalScrollView bv_daily_hor_scroll_view;
        private final TextView tv_daily_fifteen_more;

        private final TextView tv_today_detail;
        private final TextView tv_sun_rise_and_down;
        private final LinearLayout view_moji_support;
        private final LinearLayout view_today_detail;
        private final LinearLayout ll_real_feel;

        private final ImageView iv_current_icon;
        private final TextView tv_current_temp_range;
        private final TextView tv_current_real_feel;

        private final LinearLayout view_sun_moon;
        private final TextView tv_sun_rise_time;
        private final TextView tv_sun_down_time;
        private final TextView tv_moon_rise_time;
        private final TextView tv_moon_down_time;
        private final BvSunMoonGraphics view_sun_circle;
        private final TextView tv_moon_phase;

        private final BvLineChartView bv_daily_line_chart_view;
        private final TextView tv_today_wind_dir_and_level;
        private final TextView tv_today_uvi_level;
        private final TextView tv_today_wind_speed;
        private final TextView tv_today_humidity;
        private final TextView tv_today_mslp;
        private final TextView tv_today_precipitation_probability;
        private final TextView tv_today_visibility;

        final FrameLayout adLayout;
        private final ImageView adClose;
        /**
         * True from the moment refreshAd posts its task until one of the ad status callbacks runs.
         */
        boolean refresh = false;
        private AdmobAdvancede admobNativeAdvancede;
        /**
         * Not final, and left null when the inflated layout has no nested scroll view with this
         * id.
         */
        BvNestedScrollView rootView;

        public WeatherViewHolder(@NonNull Activity activity, @NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.bv_nested_scroll_view);
            tv_current_temp = itemView.findViewById(R.id.tv_current_temp);
            tv_current_city = itemView.findViewById(R.id.tv_current_city);
            tv_current_weather = itemView.findViewById(R.id.tv_current_weather);
            iv_current_city = itemView.findViewById(R.id.iv_current_city);


            view_waiting = itemView.findViewById(R.id.view_waiting);
            iv_waiting = itemView.findViewById(R.id.iv_waiting);
            listview_hourly_weather = itemView.findViewById(R.id.listview_hourly_weather);
            bv_daily_hor_scroll_view = itemView.findViewById(R.id.bv_daily_hor_scroll_view);
            tv_daily_fifteen_more = itemView.findViewById(R.id.tv_daily_fifteen_more);

            tv_today_detail = itemView.findViewById(R.id.tv_today_detail);
            tv_sun_rise_and_down = itemView.findViewById(R.id.tv_sun_rise_and_down);
            view_moji_support = itemView.findViewById(R.id.view_moji_support);
            view_today_detail = itemView.findViewById(R.id.view_today_detail);
            ll_real_feel = itemView.findViewById(R.id.ll_real_feel);

            iv_current_icon = itemView.findViewById(R.id.iv_current_icon);
            tv_current_temp_range = itemView.findViewById(R.id.tv_current_temp_range);
            tv_current_real_feel = itemView.findViewById(R.id.tv_current_real_feel);

            view_sun_moon = itemView.findViewById(R.id.view_sun_moon);
            tv_sun_rise_time = itemView.findViewById(R.id.tv_sun_rise_time);
            tv_sun_down_time = itemView.findViewById(R.id.tv_sun_down_time);
            tv_moon_rise_time = itemView.findViewById(R.id.tv_moon_rise_time);
            tv_moon_down_time = itemView.findViewById(R.id.tv_moon_down_time);
            view_sun_circle = itemView.findViewById(R.id.view_sun_circle);
            tv_moon_phase = itemView.findViewById(R.id.tv_moon_phase);

            bv_daily_line_chart_view = itemView.findViewById(R.id.bv_daily_line_chart_view);
            tv_today_wind_dir_and_level = itemView.findViewById(R.id.tv_today_wind_dir_and_level);
            tv_today_uvi_level = itemView.findViewById(R.id.tv_today_uvi_level);
            tv_today_wind_speed = itemView.findViewById(R.id.tv_today_wind_speed);
            tv_today_humidity = itemView.findViewById(R.id.tv_today_humidity);
            tv_today_mslp = itemView.findViewById(R.id.tv_today_mslp);
            tv_today_precipitation_probability = itemView.findViewById(R.id.tv_today_precipitation_probability);
            tv_today_visibility = itemView.findViewById(R.id.tv_today_visibility);

            adLayout = itemView.findViewById(R.id.fl_ad_container);
            adClose = itemView.findViewById(R.id.ib_ad_close);
            // Created once per holder, so every city bound to this holder reuses the same ad
            // wrapper and container.
            admobNativeAdvancede = new AdmobAdvancede(activity, adLayout);
        }
    }
}
