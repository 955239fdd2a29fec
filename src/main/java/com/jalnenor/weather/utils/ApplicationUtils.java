/*
 * A static holder so code without a Context can reach the application. getApplication returns null
 * until setApplication has run.
 */
package com.jalnenor.weather.utils;

import android.app.Application;

/**
 * Holds the application instance set by BaseApplication.onCreate.
 */
public class ApplicationUtils {
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
