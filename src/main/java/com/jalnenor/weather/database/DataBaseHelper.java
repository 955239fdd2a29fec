/*
 * Hands SQLiteOpenHelper the file name and schema version, and builds the city table the first
 * time the database is opened. Upgrades leave the schema as it is.
 */
package com.jalnenor.weather.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.jalnenor.weather.providers.BvProvider.BvWeatherCityColumns;

/**
 * Opens the app's database, which holds the single weatherCity table.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "weather.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade. That method changes nothing, so an
     * existing table keeps the columns it was created with.
     */
    private static final int DATABASE_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist. AUTOINCREMENT keeps ids of deleted
        // rows from being reused. Coordinates are REAL and the weather answer is plain TEXT.
        db.execSQL("CREATE TABLE " + BvWeatherCityColumns.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BvWeatherCityColumns.CITY_INDEX + " INTEGER, "
                + BvWeatherCityColumns.CITY_TYPE + " INTEGER, "
                + BvWeatherCityColumns.CITY_LAT + " REAL, "
                + BvWeatherCityColumns.CITY_LON + " REAL, "
                + BvWeatherCityColumns.CITY_NAME + " TEXT, "
                + BvWeatherCityColumns.LANGUAGE + " TEXT, "
                + BvWeatherCityColumns.SAVE_TIME + " INTEGER, "
                + BvWeatherCityColumns.WEATHER + " TEXT)");
    }

    /**
     * Left empty, so a version bump keeps the existing table and its rows untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
