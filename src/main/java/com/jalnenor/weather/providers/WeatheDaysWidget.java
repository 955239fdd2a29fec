/*
 * Keeps a home-screen widget showing the first stored city's current conditions, today's high/low
 * and a five-slot daily strip, all read from that city's cached weather JSON. onEnabled schedules
 * updateWidget every fifteen minutes on the executor's network queue, and onReceive also runs it
 * once for widget-update, locale, timezone, time-set and date broadcasts; onDisabled releases the
 * executor. Each run builds a new RemoteViews, attaches the launch click, fills it from the JSON
 * or falls back to setRemoteViewFailed, and then pushes it to the widget instances of this
 * provider through its ComponentName.
 */
package com.jalnenor.weather.providers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.jalnenor.weather.R;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.entity.BvWeatherDaily;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.utils.ApplicationExecutors;
import com.jalnenor.weather.utils.DateUtil;
import com.jalnenor.weather.utils.TimeUtil;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatheDaysWidget extends AppWidgetProvider {

    private static final String TAG = "WeatheDaysWidget";

    /**
     * Copies of the platform action strings, matched by the switch in onReceive.
     */
    public static final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    public static final String LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";
    public static final String DATE_CHANGED = "android.intent.action.DATE_CHANGED";
    public static final String TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
    public static final String TIME_SET = "android.intent.action.TIME_SET";

    /**
     * Appended to every temperature shown, so 28 is displayed as "28°".
     */
    private static final String degree = "°";

    /**
     * 桌面小部件更新
     */
    private ApplicationExecutors executors = new ApplicationExecutors();

    /**
     * Only delegates; a size or option change does not redraw the widget.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Removing one instance leaves the periodic schedule running; only onDisabled releases the
     * executor.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the first instance of this provider is added. The base class reaches it from
     * super.onReceive at the end of onReceive.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        TLog.i(TAG,"onEnabled->WeatheDaysWidget");
        if (executors != null) {
            // The interval constant is fifteen minutes in milliseconds and serves only as the
            // period for the executor, not as an alarm. The lambda keeps the Context passed here
            // and reuses it on every run.
            executors.networkIO().fixedRateScheduleExecute(AlarmManager.INTERVAL_FIFTEEN_MINUTES, () -> updateWidget(context));
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        TLog.i(TAG,"onDisabled->WeatherTodayWidget");
        // Runs when the last instance is removed, which stops the work queued on the executor.
        if (executors != null) executors.release();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TLog.i(TAG,"onReceive->action is " + action,"executors is " + executors);
        // Each listed action queues exactly one updateWidget on the network executor, so JSON
        // parsing and the database read stay off the broadcast thread. Any other action skips the
        // queue and goes straight to super.
        switch (action) {
            case LOCALE_CHANGED://系统语言改变
            case TIMEZONE_CHANGED://系统时区改变
            case TIME_SET://系统时间设置
            case DATE_CHANGED://系统日期改变
            case APPWIDGET_UPDATE:
                if (executors != null) {
                    executors.networkIO().execute(() -> updateWidget(context));
                }
                break;
        }
        // Calling super after the switch is what routes the enable, disable, delete and options
        // broadcasts to the overrides above.
        super.onReceive(context, intent);
    }

    /**
     * 更新桌面小部件
     */
    private void updateWidget(Context context) {
        TLog.i(TAG,"updateWidget:current date is " + TimeUtil.long2String(System.currentTimeMillis(), "HH:mm:ss"));
        // A new RemoteViews is built on every run and replaces the whole previous widget content,
        // so every view must be set on each path, including the failure path.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_days_weather);

        // The click is reattached on every run because the new RemoteViews would otherwise carry
        // no click handler.
        setRootViewClick(context, remoteViews);

        List<BvWeatherCity> bvWeatherCityList = BvProvider.getWeatherCityRecordListFromDB();
        if (bvWeatherCityList != null && bvWeatherCityList.size() != 0) {
            // Only the first record from the database is shown; any other cities are ignored.
            BvWeatherCity bvWeatherCity = bvWeatherCityList.get(0);
            if (bvWeatherCity != null) {
                TLog.i(TAG,"current WeatherCity is " + bvWeatherCity.getCityName());
                // The city name is set before parsing, but a later failure replaces it with the
                // current_location string.
                remoteViews.setTextViewText(R.id.tv_widget_weather_location, bvWeatherCity.getCityName());
                String jsonCityWeather = bvWeatherCity.getJsonCityWeather();
                if (jsonCityWeather != null) {
                    try {
                        JSONObject weatherJsonObject = new JSONObject(jsonCityWeather);
                        // With org.json, a missing "current" key throws JSONException here rather
                        // than returning null, which sends control to the catch and its defaults.
                        JSONObject currentJsonObject = weatherJsonObject.getJSONObject("current");
                        if (currentJsonObject != null) {
                            remoteViews.setTextViewText(R.id.tv_widgit_today_temperature, currentJsonObject.getInt("temp") + degree);
                            remoteViews.setTextViewText(R.id.tv_widgit_today_weather_states, currentJsonObject.getString("weather"));
                            remoteViews.setViewVisibility(R.id.iv_widgit_today_weather_states, View.VISIBLE);
                            // The icon resource is found by name: an icon code of 3 becomes
                            // "icon_3", which ViewUtils resolves to a drawable id.
                            remoteViews.setImageViewResource(R.id.iv_widgit_today_weather_states, ViewUtils.getResourceIdByIdentifier(context, "icon_" + currentJsonObject.getInt("icon")));
                        }

                        JSONArray dailyJsonArray = weatherJsonObject.getJSONArray("daily");
                        // The today index only picks the entry for the temperature range; the five
                        // slots below always start at array index 0.
                        int today = WeatherInfoUtils.getDailyTodayIndex(jsonCityWeather);
                        if (dailyJsonArray != null) {
                            //今日数据
                            remoteViews.setViewVisibility(R.id.ll_widgit_days_weather_bottom_container, View.VISIBLE);
                            // If the today index falls outside the array, get throws JSONException
                            // and the failure defaults are shown.
                            JSONObject jsonObjectToday = (JSONObject) dailyJsonArray.get(today);
                            remoteViews.setViewVisibility(R.id.tv_widgit_today_weather_temperature_range, View.VISIBLE);
                            // With temp_high 28 and temp_low 19 this shows "28°/19°".
                            remoteViews.setTextViewText(R.id.tv_widgit_today_weather_temperature_range, jsonObjectToday.getInt("temp_high") + degree + "/" + jsonObjectToday.getInt("temp_low") + degree);
                            //其他数据

                            List<BvWeatherDaily> listDays = new ArrayList<>();
                            // listDays keeps only the first showNum entries. The five slots below
                            // read indices 0 to 4, so both showNum and the daily array must give
                            // at least five entries. Otherwise get() throws
                            // IndexOutOfBoundsException and the failure defaults are shown.
                            int showNum = context.getResources().getInteger(R.integer.daily_widget_display_count);
                            // Every entry is parsed, even those past showNum, so one malformed
                            // entry anywhere in the array aborts the whole update into the catch.
                            for (int i = 0; i < dailyJsonArray.length(); i++) {
                                BvWeatherDaily bvWeatherDaily = new BvWeatherDaily();
                                JSONObject jsonObject = (JSONObject) dailyJsonArray.get(i);
                                bvWeatherDaily.setPredictDate(jsonObject.getString("predict_date"));
                                bvWeatherDaily.setIconDay(jsonObject.getInt("icon_day"));
                                bvWeatherDaily.setIconNight(jsonObject.getInt("icon_night"));
                                bvWeatherDaily.setTempHigh(jsonObject.getInt("temp_high"));
                                bvWeatherDaily.setTempLow(jsonObject.getInt("temp_low"));
                                bvWeatherDaily.setWeatherDay(jsonObject.getString("weather_day"));
                                bvWeatherDaily.setWeatherNight(jsonObject.getString("weather_night"));
                                if (i < showNum) {
                                    // Because i counts up from 0, inserting at index i is the same
                                    // as appending.
                                    listDays.add(i, bvWeatherDaily);
                                }
                            }
                            BvWeatherDaily bvWeatherDaily0 = listDays.get(0);
                            TLog.i(TAG,"updateWidget: bvWeatherDaily0 is " + bvWeatherDaily0);
                            // predict_date goes through DateUtil twice, first from the stored
                            // string to a long and then back to a display string for the slot.
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_date0, DateUtil.longToStringFromMMDD(DateUtil.stringToLongFromYYYYMMDD(bvWeatherDaily0.getPredictDate())));
                            // Each slot shows the daytime icon; icon_night is parsed but never
                            // displayed.
                            remoteViews.setImageViewResource(R.id.iv_widgit_days_weather_states0, ViewUtils.getResourceIdByIdentifier(context, "icon_" + bvWeatherDaily0.getIconDay()));
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_temperature_range0, bvWeatherDaily0.getTempHigh() + degree + "/" + bvWeatherDaily0.getTempLow() + degree);

                            BvWeatherDaily bvWeatherDaily1 = listDays.get(1);
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_date1, DateUtil.longToStringFromMMDD(DateUtil.stringToLongFromYYYYMMDD(bvWeatherDaily1.getPredictDate())));
                            remoteViews.setImageViewResource(R.id.iv_widgit_days_weather_states1, ViewUtils.getResourceIdByIdentifier(context, "icon_" + bvWeatherDaily1.getIconDay()));
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_temperature_range1, bvWeatherDaily1.getTempHigh() + degree + "/" + bvWeatherDaily1.getTempLow() + degree);

                            BvWeatherDaily bvWeatherDaily2 = listDays.get(2);
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_date2, DateUtil.longToStringFromMMDD(DateUtil.stringToLongFromYYYYMMDD(bvWeatherDaily2.getPredictDate())));
                            remoteViews.setImageViewResource(R.id.iv_widgit_days_weather_states2, ViewUtils.getResourceIdByIdentifier(context, "icon_" + bvWeatherDaily2.getIconDay()));
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_temperature_range2, bvWeatherDaily2.getTempHigh() + degree + "/" + bvWeatherDaily2.getTempLow() + degree);

                            BvWeatherDaily bvWeatherDaily3 = listDays.get(3);
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_date3, DateUtil.longToStringFromMMDD(DateUtil.stringToLongFromYYYYMMDD(bvWeatherDaily3.getPredictDate())));
                            remoteViews.setImageViewResource(R.id.iv_widgit_days_weather_states3, ViewUtils.getResourceIdByIdentifier(context, "icon_" + bvWeatherDaily3.getIconDay()));
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_temperature_range3, bvWeatherDaily3.getTempHigh() + degree + "/" + bvWeatherDaily3.getTempLow() + degree);

                            BvWeatherDaily bvWeatherDaily4 = listDays.get(4);
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_date4, DateUtil.longToStringFromMMDD(DateUtil.stringToLongFromYYYYMMDD(bvWeatherDaily4.getPredictDate())));
                            remoteViews.setImageViewResource(R.id.iv_widgit_days_weather_states4, ViewUtils.getResourceIdByIdentifier(context, "icon_" + bvWeatherDaily4.getIconDay()));
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_temperature_range4, bvWeatherDaily4.getTempHigh() + degree + "/" + bvWeatherDaily4.getTempLow() + degree);
                        }
                    }catch (Exception e){
                        TLog.throwable(TAG,e);
                        setRemoteViewFailed(context, remoteViews);
                    }
                } else {
                    // Each missing level (no records, null first record, null JSON) ends in the
                    // same defaults.
                    setRemoteViewFailed(context, remoteViews);
                }
            } else {
                setRemoteViewFailed(context, remoteViews);
            }
        } else {
            setRemoteViewFailed(context, remoteViews);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName me = new ComponentName(context, WeatheDaysWidget.class);
        TLog.i(TAG,"updateWidget: updateAppWidget class is WeatheDaysWidget");
        // This call happens on every path, so the failure defaults are pushed just like real data.
        appWidgetManager.updateAppWidget(me, remoteViews);
    }

    /**
     * 没有天气数据时，ui恢复显示默认值
     */
    private void setRemoteViewFailed(Context context, RemoteViews remoteViews) {
        // Defaults for the case with no city or no readable weather JSON. Hiding the bottom container
        // removes the whole five-day row.
        remoteViews.setTextViewText(R.id.tv_widgit_today_temperature, "-" + degree);
        remoteViews.setViewVisibility(R.id.iv_widgit_today_weather_states, View.INVISIBLE);
        // not_update takes the place of the weather description and current_location takes the
        // place of the city name.
        remoteViews.setTextViewText(R.id.tv_widgit_today_weather_states, context.getResources().getString(R.string.not_update));
        remoteViews.setTextViewText(R.id.tv_widget_weather_location, context.getResources().getString(R.string.current_location));
        remoteViews.setViewVisibility(R.id.tv_widgit_today_weather_temperature_range, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.ll_widgit_days_weather_bottom_container, View.INVISIBLE);
    }

    /**
     * 设置桌面小部件的点击事件。
     *
     * @param context      上下文对象，通过它来访问系统服务和执行各种操作
     * @param remoteViews  RemoteViews对象，代表了应用的桌面小部件视图
     */
    private void setRootViewClick(Context context, RemoteViews remoteViews) {
        // 创建启动主活动的意图对象
        Intent intent = new Intent();
        // 设置意图的组件，指定要启动的活动所在的包和类名
        intent.setComponent(new ComponentName(context.getPackageName(), "com.jalnenor.weather.activities.MainActivity"));
        // 设置意图的动作为主动作，表示这是活动的主要入口
        intent.setAction(Intent.ACTION_MAIN);
        // 添加意图的类别为启动器，表示这个活动会出现在启动器中
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 设置意图的标志，清除目标活动之上的其他活动
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 根据不同的Android版本，选择不同的方式创建延迟意图
        // 如果SDK版本高于30，则使用FLAG_IMMUTABLE标志来确保意图的不可变性
        // 否则，使用普通方式创建延迟意图
        PendingIntent pendingIntent = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ?
                PendingIntent.getActivity(context, 11177, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) :
                PendingIntent.getActivity(context, 11177, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 设置桌面小部件根视图的点击事件，使得用户点击小部件时，能启动应用的主活动
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_root, pendingIntent);
    }

}
