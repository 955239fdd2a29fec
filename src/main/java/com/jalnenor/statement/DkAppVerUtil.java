/*
 * Static accessors over one private preference file named "statement", which holds a version
 * string, the test-ad flag and the density flag, plus a version lookup that prefers a string
 * resource.
 */
package com.jalnenor.statement;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class DkAppVerUtil {
    public static void setAppVer(Context context,String appVer) {
        Log.d("Yun", "set app ver:"+appVer);
        SharedPreferences sp = context.getSharedPreferences("statement",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("appVer",appVer);
        // commit writes before returning, unlike the apply used for the density flag below.
        editor.commit();
    }

    public static String getAppVer(Context context) {
        // The resource wins when it is non-empty; otherwise the stored value is used, and when
        // nothing is stored a built-in default string.
        String resultVersion = context.getResources().getString(R.string.blackview_build_number);
        Log.d("Yun", "getDKApp config version:"+resultVersion);
        if(TextUtils.isEmpty(resultVersion)){
            SharedPreferences sp = context.getSharedPreferences("statement",Context.MODE_PRIVATE);
            resultVersion = sp.getString("appVer","V1.0.0_20220210");
        }
        return resultVersion;
    }

    public static void setTestAdMode(Context context,boolean isTestAdMode) {

        SharedPreferences sp = context.getSharedPreferences("statement",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("testAdMode",isTestAdMode);
        editor.commit();
    }

    public static boolean isTestAdMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("statement",Context.MODE_PRIVATE);
        return sp.getBoolean("testAdMode",false);
    }

    public static void setActivityDpiFollowSystem(Context context,boolean isFollowSystem) {
        // Goes through the application context, but the file name and mode are the same, so every
        // method here reaches the same preferences.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("statement",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isSystemDpi",isFollowSystem);
        editor.apply();
    }

    public static boolean isActivityDpiFollowSystem(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("statement",Context.MODE_PRIVATE);
        // Defaults to true, so the density follows the system until false is saved.
        return sp.getBoolean("isSystemDpi",true);
    }
}
