package com.jalnenor.weather.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.jalnenor.weather.bvinterface.IBvLocationRequestResult;
import com.jalnenor.weather.network.util.log.TLog;

/**
 * One-shot location on Android's LocationManager. Results arrive on the main thread through
 * the given executors; failure codes are those MainActivity.showTargetDialog reads.
 */
public class LocationUtils {
    private static final String TAG = "LocationUtils";
    public static final int ERROR_NO_PERMISSION = 101;
    public static final int ERROR_LOCATION_OFF = 102;
    public static final int ERROR_TIMEOUT = 103;
    private static final String FUSED_PROVIDER = "fused";
    // Preference order: the fused provider where the device has it, then gps, then network.
    private static final String[] PROVIDERS = {FUSED_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * Takes the last known fix of an enabled provider, else waits up to timeoutMs for a fresh
     * one from the preferred enabled provider. Must be called on the main thread.
     */
    public static void startFusedLocation(Context context, long timeoutMs, ApplicationExecutors executors,
                                          IBvLocationRequestResult result) {
        ApplicationExecutors.ApplicationMainExecutor mainThread = executors.mainThread();
        if (!PermissionCheckUtils.hasLocationPermission(context)) {
            mainThread.execute(() -> result.onFailed(ERROR_NO_PERMISSION, "location permission denied"));
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = getEnabledProvider(locationManager);
        if (provider == null) {
            mainThread.execute(() -> result.onFailed(ERROR_LOCATION_OFF, "location services are off"));
            return;
        }
        try {
            for (String name : PROVIDERS) {
                Location last = isEnabled(locationManager, name) ? locationManager.getLastKnownLocation(name) : null;
                if (last != null) {
                    TLog.i(TAG, "last known location from " + name);
                    mainThread.execute(() -> result.onSuccess(last));
                    return;
                }
            }
            TLog.i(TAG, "request location update from " + provider);
            OneShotListener listener = new OneShotListener(locationManager, result);
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            mainThread.delayedExecute(timeoutMs, () -> listener.finish(null, ERROR_TIMEOUT, "location timeout"));
        } catch (SecurityException e) {
            TLog.throwable(TAG, e);
            mainThread.execute(() -> result.onFailed(ERROR_NO_PERMISSION, "location permission denied"));
        }
    }

    /**
     * Location services count as on when any of fused, gps or network is enabled.
     */
    static boolean isLocationServiceOn(Context context) {
        return getEnabledProvider((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)) != null;
    }

    private static String getEnabledProvider(LocationManager locationManager) {
        if (locationManager == null) {
            return null;
        }
        for (String name : PROVIDERS) {
            if (isEnabled(locationManager, name)) {
                return name;
            }
        }
        return null;
    }

    private static boolean isEnabled(LocationManager locationManager, String name) {
        return locationManager.getAllProviders().contains(name) && locationManager.isProviderEnabled(name);
    }

    /**
     * Delivers exactly one result, from the first fix, a provider switched off, or the timeout.
     * All calls run on the main thread.
     */
    private static class OneShotListener implements LocationListener {
        private final LocationManager locationManager;
        private final IBvLocationRequestResult result;
        private boolean finished;

        OneShotListener(LocationManager locationManager, IBvLocationRequestResult result) {
            this.locationManager = locationManager;
            this.result = result;
        }

        void finish(Location location, int errCode, String failure) {
            if (finished) {
                return;
            }
            finished = true;
            locationManager.removeUpdates(this);
            if (location != null) {
                result.onSuccess(location);
            } else {
                result.onFailed(errCode, failure);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(location, 0, null);
        }

        @Override
        public void onProviderDisabled(String provider) {
            finish(null, ERROR_LOCATION_OFF, "location provider " + provider + " disabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
