package com.jalnenor.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnenor.weather.entity.BvWeatherCity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.WeatherServer;

/**
 * Test helpers: the stand-in server behind the JVM's HTTPS proxy and trust settings, device state, waiting for the
 * app's network results, and the texts a window shows.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static WeatherServer startServer() throws Exception {
        WeatherServer server = new WeatherServer(0);
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        System.setProperty("javax.net.ssl.trustStore", WeatherServer.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", WeatherServer.KEY_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the statement as accepted, as the dialog's Agree does. */
    public static void agreeStatement() {
        app().getSharedPreferences("statement", Context.MODE_PRIVATE).edit()
                .putBoolean("statementIsOk", true).putBoolean("isAgree", true).commit();
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Places the device at the given coordinates with GPS on. */
    public static void placeDevice(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** A city row as the app builds one before storing it. */
    public static BvWeatherCity city(int type, long cityIndex, String name) {
        BvWeatherCity city = new BvWeatherCity();
        city.setType(type);
        city.setCityIndex(cityIndex);
        city.setCityName(name);
        return city;
    }

    /** Runs the main looper, including delayed tasks, until the condition holds or 10 s pass. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the visible text views under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
