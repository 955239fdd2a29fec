package com.jalnenor.weather.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalnenor.statement.DkAppVerUtil;
import com.jalnenor.statement.TabUtil;

/**
 * Unless activities follow the system dpi (DkAppVerUtil, set by BaseApplication), their
 * resources use the device's stable density, so the user's display-size setting does not change
 * the layouts. This is the same rule the statement activities apply.
 */
public class DensityUtil {

    public static boolean isTablet() {
        Application application = ApplicationUtils.getApplication();
        return application != null && TabUtil.isTab(application);
    }

    public static boolean isPad(Context context) {
        return TabUtil.isTab(context);
    }

    public static boolean isInPcMode(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PC);
    }

    public static void setCustomDensity(Activity activity, Application application) {
        applyStableDensity(application.getResources());
        applyStableDensity(activity.getResources());
    }

    /**
     * The base context is kept unchanged, so configuration changes such as the locale still reach
     * the activity; the density is applied to its resources in getResources.
     */
    public static Context attachBaseContext(Context newBase) {
        return newBase;
    }

    public static Resources getResources(Context context, Resources resources) {
        applyStableDensity(resources);
        return resources;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void applyStableDensity(Resources resources) {
        Application application = ApplicationUtils.getApplication();
        if (resources == null || application == null || DkAppVerUtil.isActivityDpiFollowSystem(application)) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int stableDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        if (metrics.densityDpi == stableDpi) {
            return;
        }
        metrics.densityDpi = stableDpi;
        metrics.density = stableDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        metrics.scaledDensity = metrics.density * resources.getConfiguration().fontScale;
    }
}
