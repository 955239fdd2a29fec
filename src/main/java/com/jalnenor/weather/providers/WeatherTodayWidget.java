/*
 * Keeps a home-screen widget showing the first stored city's current temperature, weather icon,
 * description and today's high/low, all read from that city's cached weather JSON. onEnabled
 * schedules updateWidget every fifteen minutes on the executor's network queue, and onReceive also
 * runs it once for widget-update, locale, timezone, time-set and date broadcasts; onDisabled
 * releases the executor. Each run builds a new RemoteViews with the launch click, fills it or
 * falls back to setRemoteViewFailed, and then pushes it to this provider's instances.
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
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.utils.ApplicationExecutors;
import com.jalnenor.weather.utils.TimeUtil;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherTodayWidget extends AppWidgetProvider {

    private static final String TAG = "WeatherTodayWidget";

    public static final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    public static final String LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";
    public static final String DATE_CHANGED = "android.intent.action.DATE_CHANGED";
    public static final String TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
    public static final String TIME_SET = "android.intent.action.TIME_SET";

    private static final String degree = "°";

    /**
     * 桌面小部件更新
     */
    private ApplicationExecutors executors = new ApplicationExecutors();

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        TLog.i(TAG,"onEnabled->WeatherTodayWidget");
        if (executors != null) {
            // The period is fifteen minutes in milliseconds and the lambda keeps this Context for
            // every run. Each run also logs at error level before it updates.
            executors.networkIO().fixedRateScheduleExecute(AlarmManager.INTERVAL_FIFTEEN_MINUTES, () -> {
                TLog.e(TAG,"onEnabled-fixedRateScheduleExecute-updateWidget");
                updateWidget(context);
            });
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        TLog.i(TAG,"onDisabled->WeatherTodayWidget");
        // Runs when the last instance is removed; deleting one instance alone does not stop the
        // schedule.
        if (executors != null) executors.release();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TLog.i(TAG,"onReceive->action is " + action,"executors is " + executors);
        // The listed actions each queue one updateWidget off the broadcast thread. super.onReceive
        // afterwards is what dispatches the enable and disable callbacks above.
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
        super.onReceive(context, intent);
    }

    /**
     * 更新桌面小部件
     */
    private void updateWidget(Context context) {
        TLog.i(TAG,"updateWidget:current date is " + TimeUtil.long2String(System.currentTimeMillis(), "HH:mm:ss"));
        // A new RemoteViews replaces the previous widget content on every run, so both the success
        // path and the failure path must set every field.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_today_weather);

        setRootViewClick(context, remoteViews);

        ArrayList<BvWeatherCity> bvWeatherCityList = BvProvider.getWeatherCityRecordListFromDB();
        if (bvWeatherCityList != null && bvWeatherCityList.size() != 0) {
            BvWeatherCity bvWeatherCity = bvWeatherCityList.get(0);
            if (bvWeatherCity != null) {
                TLog.i(TAG,"current WeatherCity is " + bvWeatherCity.getCityName());
                String jsonCityWeather = bvWeatherCity.getJsonCityWeather();
                if (jsonCityWeather != null) {
                    try {
                        //1,获取当前天气数据
                        JSONObject weatherJsonObject = new JSONObject(jsonCityWeather);
                        // A missing "current" key throws JSONException before any view is set,
                        // which leads straight to the defaults.
                        JSONObject currentWeatherObject = weatherJsonObject.getJSONObject("current");
                        //2,获取当天天气
                        JSONArray dailyJsonArray = weatherJsonObject.getJSONArray("daily");
                        int today = WeatherInfoUtils.getDailyTodayIndex(jsonCityWeather);
                        if (dailyJsonArray != null) {
                            // The entry at the today index from WeatherInfoUtils supplies the
                            // range; an index outside the array throws into the catch.
                            JSONObject jsonObjectToday = (JSONObject) dailyJsonArray.get(today);
                            remoteViews.setViewVisibility(R.id.tv_widgit_today_weather_temperature_range, View.VISIBLE);
                            // With temp_high 30 and temp_low 21 this shows "30°/21°".
                            remoteViews.setTextViewText(R.id.tv_widgit_today_weather_temperature_range, jsonObjectToday.getInt("temp_high") + degree + "/" + jsonObjectToday.getInt("temp_low") + degree);
                        }

                        remoteViews.setTextViewText(R.id.tv_widgit_today_temperature, currentWeatherObject.getInt("temp") + degree);
                        remoteViews.setViewVisibility(R.id.iv_widgit_today_weather_states, View.VISIBLE);
                        // An icon code of 5 is looked up as the drawable named "icon_5".
                        remoteViews.setImageViewResource(R.id.iv_widgit_today_weather_states, ViewUtils.getResourceIdByIdentifier(context, "icon_" + currentWeatherObject.getInt("icon")));
                        // The city name is set only after all current fields are read. A parse
                        // failure shows the failure defaults.
                        remoteViews.setTextViewText(R.id.tv_widget_weather_location, bvWeatherCity.getCityName());
                        // If "weather" is missing, the throw comes after the city name was already
                        // set. The catch then replaces the name with current_location.
                        remoteViews.setTextViewText(R.id.tv_widgit_today_weather_states, currentWeatherObject.getString("weather"));
                    }catch (Exception e){
                        // Values already set, such as the range, are overwritten or hidden by the
                        // defaults that follow.
                        TLog.throwable(TAG,e);
                        setRemoteViewFailed(context, remoteViews);
                    }
                } else {
                    setRemoteViewFailed(context, remoteViews);
                }
            } else {
                setRemoteViewFailed(context, remoteViews);
            }
        } else {
            setRemoteViewFailed(context, remoteViews);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName me = new ComponentName(context, WeatherTodayWidget.class);
        // Runs on every path, so the failure defaults reach the screen as well.
        appWidgetManager.updateAppWidget(me, remoteViews);
    }

    /**
     * 没有天气数据时，ui恢复显示默认值
     */
    private void setRemoteViewFailed(Context context, RemoteViews remoteViews) {
        // Defaults for the case with no city or no readable weather JSON.
        remoteViews.setTextViewText(R.id.tv_widgit_today_temperature, "-" + degree);
        // Only the four today fields and the icon are reset here. The icon and range are made
        // invisible rather than emptied.
        remoteViews.setViewVisibility(R.id.iv_widgit_today_weather_states, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.tv_widget_weather_location, context.getResources().getString(R.string.current_location));
        remoteViews.setTextViewText(R.id.tv_widgit_today_weather_states, context.getResources().getString(R.string.not_update));
        remoteViews.setViewVisibility(R.id.tv_widgit_today_weather_temperature_range, View.INVISIBLE);
    }

    /**
     * Builds an explicit launcher intent for MainActivity, named by class string within this
     * package.
     */
    private void setRootViewClick(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.jalnenor.weather.activities.MainActivity"));
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TOP finishes any activities above an existing MainActivity in its task instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE is added only above API 30, where the platform requires a mutability
        // flag. The request code 11166 differs from the days widget's 11177, so the two otherwise
        // identical intents stay separate PendingIntents.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ?
                PendingIntent.getActivity(context, 11166, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) :
                PendingIntent.getActivity(context, 11166, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The whole root layout is the tap target.
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_root, pendingIntent);
    }

}
