/*
 * Enables or disables one of the app's own manifest components through PackageManager, taking
 * either a class name in the caller's package or a full ComponentName.
 */
package com.jalnenor.weather.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.jalnenor.weather.network.util.log.TLog;

public class ComponentUtil {
    private static final String TAG = "ComponentUtil";

    public static void setComponentAvailable(Context context, String componentClassName, boolean available) {
        TLog.d(TAG,"setComponentAvailable(className=" + componentClassName + ", enable="+available+")");
        if (componentClassName == null) {
            return;
        }
        ComponentName componentName = new ComponentName(context.getPackageName(), componentClassName);
        setComponentAvailable(context, componentName, available);
    }

    public static void setComponentAvailable(Context context, ComponentName componentName, boolean available) {
        TLog.d(TAG,"setComponentAvailable(component=" + componentName + ", enable="+available+")");
        if (componentName == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        int state = available ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                 : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the app process running across the change, and SYNCHRONOUS makes the
        // setting be written before the call returns.
        pm.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP | PackageManager.SYNCHRONOUS);
    }
}
