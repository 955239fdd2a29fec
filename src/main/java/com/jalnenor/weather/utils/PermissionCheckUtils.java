/*
 * Answers whether location may be used at all; callers need only one of the two precision levels
 * to pass.
 */
package com.jalnenor.weather.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionCheckUtils {

    /**
     * True when fine or coarse (approximate) location is granted.
     */
    public static boolean hasLocationPermission(Context context) {
        // The fine check runs first, and the coarse check runs only when fine is denied.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
