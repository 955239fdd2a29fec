/*
 * Stores the application for global access at startup and turns the two widget providers on or
 * off, depending on an OS version read from a system property.
 */
package com.jalnenor.weather.activities;

import android.app.Application;

import com.jalnenor.statement.DkAppVerUtil;
import com.jalnenor.weather.BuildConfig;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.utils.ApplicationUtils;
import com.jalnenor.weather.utils.ComponentUtil;
import com.jalnenor.weather.utils.PropUtil;

public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        ApplicationUtils.setApplication(this);
        DkAppVerUtil.setActivityDpiFollowSystem(this, false);
        TLog.i(TAG, "current weather blackview os version is :" + BuildConfig.blackview_build_number);
        float blackviewOsVersion = 0;

        try {
            // If the property is missing, the default "null" fails to parse; the exception is
            // logged and the version stays 0, which disables the widgets.
            blackviewOsVersion = Float.parseFloat(PropUtil.getProp("ro.blackview.os_version",
                    "null"));
        } catch (Exception e) {
            TLog.throwable(TAG, e);
        }
        TLog.i(TAG, "BV_OS_VERSION is " + blackviewOsVersion,
                " BuildConfig.DEBUG is " + BuildConfig.DEBUG);
        // Widgets are only available from OS version 4.0 on
        boolean isConfigurable = blackviewOsVersion >= 4.0F;

        // Both providers are set on every launch, so the enabled state always matches the version
        // read this time.
        if (isConfigurable) {
            ComponentUtil.setComponentAvailable(this, "com.jalnenor.weather.providers.WeatherTodayWidget", true);
            ComponentUtil.setComponentAvailable(this, "com.jalnenor.weather.providers.WeatheDaysWidget", true);
        } else {
            ComponentUtil.setComponentAvailable(this, "com.jalnenor.weather.providers.WeatherTodayWidget", false);
            ComponentUtil.setComponentAvailable(this, "com.jalnenor.weather.providers.WeatheDaysWidget", false);
        }
    }
}
