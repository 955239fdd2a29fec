/*
 * Turns weather API values into display data: UV index numbers become localized level strings,
 * "yyyy-MM-dd HH:mm:ss" timestamps become hour text, hour numbers or epoch millis, a JSON payload
 * yields the index of today's daily forecast, and a weather code plus a day/night flag picks a
 * background index. Every method is static and shares no state. getTimeHour parses the output of
 * getTimeString, so both rely on the same timestamp layout. The constants give an intent extra key
 * and activity result codes.
 */
package com.jalnenor.weather.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalnenor.weather.R;
import com.jalnenor.weather.network.util.log.TLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfoUtils {
    private static final String TAG = "WeatherInfoUtils";
    public static final String ATIVITY_INTENT_PARAM_ADDCITYINDEX= "ADD_CITY_INDEX";
    public static final int RESULT_CODE_SEARCH_WEATHER = 2001;
    public static final int RESULT_CODE_ADD_CITY = 2002;
    public static final int RESULT_CODE_CITY_MANAGER = 2003;

    /**
     * Judging according to the level corresponding to the UVI value
     * @param uviLevel UVI level
     * @return level description
     */
    public static String getUviStrByLevel(Context context, int uviLevel){
        String UVI_Level_Desc;
        // The bands are inclusive and cover every int: negative values land in the weakest band
        // and anything above 9 in the strongest, e.g. 8 takes the 7–9 branch.
        if (uviLevel <= 2) {
            UVI_Level_Desc = context.getResources().getString(R.string.weakest);
        }else if ((3 <= uviLevel) && (uviLevel <= 4)) {
            UVI_Level_Desc = context.getResources().getString(R.string.weak);
        }else if ((5 <= uviLevel) && (uviLevel <= 6)){
            UVI_Level_Desc = context.getResources().getString(R.string.medium);
        }else if ((7 <= uviLevel) && (uviLevel <= 9)){
            UVI_Level_Desc = context.getResources().getString(R.string.powerful);
        }else {
            UVI_Level_Desc = context.getResources().getString(R.string.the_strongest);
        }
        return UVI_Level_Desc;
    }

    /**
     * According to week_time_str get display_time
     * @param week_time_str:  yyyy-MM-dd HH:mm:ss
     * @return display_time:  the time part after the space, e.g. " 06:15"
     */
    public static String getTimeString(String  week_time_str) {
        if(week_time_str == null) return "00:00";
        if(TextUtils.isEmpty(week_time_str)) return "00:00";

        int firstDividerPos = week_time_str.indexOf(" ");
        // Takes the space plus the next five characters, so "… 06:15:00" gives " 06:15"; a
        // one-digit hour, as in "… 6:15:00", gives " 6:15:", which ends with a colon.
        String time = week_time_str.substring(firstDividerPos, firstDividerPos+6);
        if(time.endsWith(":")){
            // Drops the leading space and the trailing colon and pads with zero, so " 6:15:"
            // becomes "06:15", without the leading space the two-digit case keeps.
            time = "0" + time.substring(1, time.length()-1);
        }
        return time;
    }

    /**
     * 获取日期（时间）毫秒值
     * @param dateTimeStr   yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static long getDateTimeMillis(String dateTimeStr){
        // Stays -1 when the string is null or empty, or when parsing fails and leaves the date
        // null.
        long dateTimeMillis = -1;
        SimpleDateFormat simpleDate = new SimpleDateFormat(DateUtil.yyyyMMddHHmmss);
        Date observeTimeDate = null;

        if(!TextUtils.isEmpty(dateTimeStr)){
            try {
                observeTimeDate = simpleDate.parse(dateTimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(observeTimeDate != null){
                //获取时间的毫秒值
                dateTimeMillis = observeTimeDate.getTime();
            }
        }
        return dateTimeMillis;
    }

    /**
     * According to week_time_str get display_time
     * @param week_time_str:  yyyy-MM-dd HH:mm:ss
     * @return display_time:  hour, e.g. 6
     */
    public static int getTimeHour(String  week_time_str) {
        String opTimeStr = getTimeString(week_time_str);
        int hourDividerPos = opTimeStr.indexOf(":");
        // Starting at index 1 skips the leading space of " 06:15", giving "06"; for the padded
        // "06:15" it gives "6". Both parse to hour 6.
        String hourStr = opTimeStr.substring(1, hourDividerPos);
        int hours = Integer.parseInt(hourStr);
        TLog.i(TAG, "getTimeHour: src = " + week_time_str + " " + hours);
        return hours;
    }

    /**
     * found Daily today by json
     * @param json
     * @return
     */
    public static int getDailyTodayIndex(String json){
        if(json == null){
            return 0;
        }

        // Stays 0 when no daily entry matches, or when a JSON lookup throws before a match is
        // found.
        int dailyIndex = 0;
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject current = obj.getJSONObject("current");
            JSONArray dailyArray =  obj.getJSONArray("daily");
            String currentDate = current.getString("obs_time");
            int firstDividerPos = currentDate.indexOf(" ");
            // Only the date before the first space of obs_time is compared with each predict_date,
            // and the first equal entry wins.
            String dateValue = currentDate.substring(0, firstDividerPos);
            for(int index = 0; index < dailyArray.length();index ++){
                JSONObject item = (JSONObject)dailyArray.get(index);
                String predictDate = item.getString("predict_date");
                if(dateValue.equals(predictDate)){
                    dailyIndex = index;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TLog.i(TAG, "getDailyTodayIndex: index = " + dailyIndex);
        return dailyIndex;
    }

    /**
     * 根据天气类型 返回背景index
     * day_night: 0 夜间  1 白天
     */
    public static int getBgIndexByWeatherIdAndTime(int code, int day_night){
        // Kept for codes outside every listed range, e.g. 0 or 95.
        int bgIndex = 1;
        // Any nonzero flag counts as daytime, not just 1.
        boolean dayTime = day_night != 0;
        //按天气代码区间分组选择背景
        if((1<=code && code<=12) || (80 <= code && code <= 82)){
            // Ranges are checked in order and a code matches at most one group; e.g. code 20 at
            // night falls in the third group and gives 5, while code 30 gives 4 at any time.
            bgIndex = dayTime ? 1 : 6;
        }
        else if((13<=code && code<=14) || (36 <= code && code <= 45) || (54 <= code && code <= 57)
                || (68 <= code && code <= 70) || code == 85 || (87 <= code && code <= 90)){
            bgIndex = 5;
        }
        else if((15<=code && code<=23) || (49 <= code && code <= 53) || (64 <= code && code <= 67)
                || code == 78 || code == 86 || (91 <= code && code <= 93)){
            bgIndex = dayTime ?  3 :  5;
        }
        else if((24<=code && code<=28) || (46 <= code && code <= 48) || (58 <= code && code <= 63)
                || (71 <= code && code <= 77) || (83 <= code && code <= 84) || code == 94){
            bgIndex = dayTime ?  2 :  6;
        }
        else if((29<=code && code<=35) || code == 79){
            bgIndex = 4;
        }
        return bgIndex;
    }

}
