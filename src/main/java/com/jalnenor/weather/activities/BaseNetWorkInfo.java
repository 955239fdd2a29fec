/*
 * Supplies the network layer with device identifiers, build values and fixed request settings.
 * Subclasses only add what the interface still leaves abstract. MAC and IMSI are read through the
 * application stored by BaseApplication.onCreate.
 */
package com.jalnenor.weather.activities;

import android.app.Application;
import android.os.Build;

import com.jalnenor.weather.BuildConfig;
import com.jalnenor.weather.network.base.INetWorkInfo;
import com.jalnenor.weather.utils.ApplicationUtils;
import com.jalnenor.weather.utils.TelephonyUtils;

public abstract class BaseNetWorkInfo implements INetWorkInfo {
    /**
     * The HTTP status code that isTokenExpired treats as an expired token.
     */
    private static final int ERROR_CODE_TOKEN_EXPIRED = 401;
    @Override
    public Application getApplicationContext() {
        return ApplicationUtils.getApplication();
    }

    @Override
    public String getMac() {
        return TelephonyUtils.getMac(ApplicationUtils.getApplication());
    }

    @Override
    public String getImsi() {
        return  TelephonyUtils.getImsi(ApplicationUtils.getApplication());
    }

    @Override
    public String getSn() {
        return Build.SERIAL;
    }

    @Override
    public int getAppVersionCode() {
        // The version code and name come from the generated BuildConfig, so they match the built
        // package.
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public String getPassword() {
        return "YOUR_API_PASSWORD";
    }

    @Override
    public String getRequestAgreement() {
        return "https";
    }

    @Override
    public String getToken() {
        return "YOUR_API_TOKEN";
    }

    @Override
    public boolean isDebug() {
        // Follows the build type: false in release builds.
        return BuildConfig.DEBUG;
    }

    @Override
    public boolean isTokenExpired(int code){
        // Only code 401 counts as an expired token; any other code, 403 included, returns false.
        return code == ERROR_CODE_TOKEN_EXPIRED;
    }

    @Override
    public boolean isFormal() {
        return true;
    }
}
