package com.jalnenor.weather.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device identifiers for the request headers, limited to what needs no privileged permission.
 */
public class TelephonyUtils {
    // Android 6.0+ reports this fixed address to apps instead of the real MAC.
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    public static String getMac(Context context) {
        return DEFAULT_MAC;
    }

    /**
     * The real IMSI needs a privileged permission, so only its public MCC+MNC prefix (the SIM
     * operator) is returned, or "" without a SIM.
     */
    public static String getImsi(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }
}
