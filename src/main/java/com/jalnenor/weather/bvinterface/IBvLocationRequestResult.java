package com.jalnenor.weather.bvinterface;

import android.location.Location;

/**
 * Result of LocationUtils.startFusedLocation. Failure codes: 101 no permission, 102 location
 * services off, 103 no fix in time.
 */
public interface IBvLocationRequestResult {
    void onSuccess(Location location);

    void onFailed(int errCode, String failure);
}
