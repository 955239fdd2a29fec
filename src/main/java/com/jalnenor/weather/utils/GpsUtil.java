package com.jalnenor.weather.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.jalnenor.weather.network.util.log.TLog;

/**
 * Watches the location switch and opens the settings screens the location dialogs point to.
 */
public class GpsUtil {
    private static final String TAG = "GpsUtil";

    private BroadcastReceiver mReceiver;

    public interface GpsMonitorListener {
        /**
         * @param open whether location services are on, i.e. some location provider is enabled
         */
        void onGpsStateChanged(boolean open);
    }

    /**
     * Calls the listener on the main thread whenever a location provider or the location mode
     * changes. A second call replaces the previous registration.
     */
    public void addGpsMonitorListener(Activity activity, GpsMonitorListener listener) {
        removeGpsMonitorListener(activity);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean open = LocationUtils.isLocationServiceOn(context);
                TLog.i(TAG, "location state changed, open = " + open);
                listener.onGpsStateChanged(open);
            }
        };
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // System broadcasts still arrive at a receiver that is not exported.
            activity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mReceiver, filter);
        }
    }

    public void removeGpsMonitorListener(Activity activity) {
        if (mReceiver != null) {
            activity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Opens this app's details screen, where its permissions can be granted.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startSettings(context, intent);
    }

    /**
     * Opens the system location settings.
     */
    public static void openGPS(Context context) {
        startSettings(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private static void startSettings(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
