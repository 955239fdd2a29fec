/*
 * Reads device properties and platform settings. getImeiString joins two system properties read
 * through PropUtil, isThreeButtonNavigation reads the platform navigation-mode integer resource,
 * and isRtl checks the default locale's layout direction.
 */
package com.jalnenor.weather.utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.jalnenor.weather.network.util.log.TLog;

import java.util.Locale;

public class DeviceUtil {
    public static final String TAG = "DeviceUtil";
    private static final String DEFAULT_VALUE_NULL = "null";



    public static final String KEY_PERSIST_IMEI1 = "persist.radio.bv_imei1";
    public static final String KEY_PERSIST_IMEI2 = "persist.radio.bv_imei2";

    public static String getImeiString(){
        StringBuilder sb = new StringBuilder();
        String Imei1 = PropUtil.getProp(KEY_PERSIST_IMEI1, DEFAULT_VALUE_NULL);
        String Imei2 = PropUtil.getProp(KEY_PERSIST_IMEI2, DEFAULT_VALUE_NULL);

        TLog.i(TAG,"get imei string, imei1:"+Imei1+" imei2:"+Imei2);

        // When both properties are missing, both read the "null" default and the result is "null".
        // Otherwise the values are joined with one comma, so "A" and "B" give "A,B", and a missing
        // second value gives "A,null".
        if(DEFAULT_VALUE_NULL.equals(Imei1) && DEFAULT_VALUE_NULL.equals(Imei2)){
            sb.append(DEFAULT_VALUE_NULL);
            TLog.i(TAG,"get device serial no, DeviceSN:"+DEFAULT_VALUE_NULL);
        }else{
            sb.append(Imei1);
            // A second value that already starts with a comma is appended as is, so no double
            // comma appears.
            if(!Imei2.startsWith(","))
                sb.append(",");
            sb.append(Imei2);
        }

        return sb.toString();
    }
    public static boolean isThreeButtonNavigation(){
        if(ApplicationUtils.getApplication() == null)return true;

        Resources resources = ApplicationUtils.getApplication().getResources();
        int id = resources.getIdentifier("config_navBarInteractionMode", "integer",
                "android");
        // 模式 2 为手势导航，其余（包括取不到配置）视为三键导航
        boolean result = true;
        // getIdentifier returns 0 when the resource does not exist, so the result then stays true.
        if (id > 0) {
            result = resources.getInteger(id) != 2;
        }
        TLog.i(TAG,"isThreeButtonNavigation:"+result);
        return result;
    }
    public static boolean isRtl(){
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return direction == View.LAYOUT_DIRECTION_RTL;
    }
}
