/*
 * Callbacks for three ad events: load success, load failure and destruction.
 */
package com.jalnenor.weather.bvinterface;

public interface IBvAdStatusListener {
    void onLoadSuccess();

    void onLoadFailed();

    void onDestroyed();
}
