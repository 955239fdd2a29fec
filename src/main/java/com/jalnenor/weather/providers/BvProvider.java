/*
 * Static helpers for the weatherCity content provider: they read rows into BvWeatherCity objects,
 * find a row by cityIndex or by type, delete by _id and save a city by choosing between update and
 * insert. Every call goes through the application's ContentResolver, with URIs built on
 * BvWeatherCityColumns.CONTENT_URI, so the path shapes must stay in step with the matcher in
 * BvWeatherContentProvider. Lookups load the whole table sorted by _id and scan it in memory, so
 * each lookup costs a full query. A successful save broadcasts ACTION_APPWIDGET_UPDATE so widgets
 * refresh.
 */
package com.jalnenor.weather.providers;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.utils.ApplicationUtils;

import java.util.ArrayList;

public class BvProvider {
    private static final String TAG = BvProvider.class.getSimpleName();

    /**
     * Authority that BvWeatherContentProvider registers its URI patterns under; CONTENT_URI is
     * built from it.
     */
    public static final String AUTHORITY = "com.jalnenor.weather";

    /**
     * MIME type that the provider's getType returns for the whole-table URI; CONTENT_ITEM_TYPE is
     * returned for the _id and cityIndex URIs.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.bv.weather";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.bv.weather";

    private static Uri getWeatherCityUriByID(int id) {
        return Uri.withAppendedPath(BvWeatherCityColumns.CONTENT_URI, String.valueOf(id));
    }


    /**
     * Builds weatherCity/cityIndex/<value>, whose value the provider reads from path segment 2;
     * for example, 101 gives .../weatherCity/cityIndex/101.
     */
    private static Uri getWeatherCityUriByIndex(long cityIndex) {
        return Uri.withAppendedPath(BvWeatherCityColumns.CONTENT_URI, "cityIndex" + "/" + cityIndex);
    }

    /**
     * Returns a new list, never null, holding every row in ascending _id order; the
     * try-with-resources closes the cursor even if a column read throws.
     */
    public static ArrayList<BvWeatherCity> getWeatherCityRecordListFromDB() {
        ContentResolver cr = ApplicationUtils.getApplication().getContentResolver();
        ArrayList<BvWeatherCity> cityList = new ArrayList<>();
        try (Cursor cursor = cr.query(BvWeatherCityColumns.CONTENT_URI, null,
                null, null, BvWeatherCityColumns.DEFAULT_SORT, null)) {
            // The else branch runs both for a null cursor and for a cursor with zero rows, so an
            // empty table also logs this message and yields an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                //写循环处理每个记录对应的值
                while (cursor.moveToNext()) {
                    BvWeatherCity bvWeatherCity = new BvWeatherCity();
                    // Columns are looked up by name; the null projection makes the provider return
                    // every column in its projection map.
                    bvWeatherCity.set_id(cursor.getInt(cursor.getColumnIndex(BvWeatherCityColumns._ID)));
                    bvWeatherCity.setCityIndex(cursor.getLong(cursor.getColumnIndex(BvWeatherCityColumns.CITY_INDEX)));
                    bvWeatherCity.setType(cursor.getInt(cursor.getColumnIndex(BvWeatherCityColumns.CITY_TYPE)));
                    bvWeatherCity.setLat(cursor.getDouble(cursor.getColumnIndex(BvWeatherCityColumns.CITY_LAT)));
                    bvWeatherCity.setLon(cursor.getDouble(cursor.getColumnIndex(BvWeatherCityColumns.CITY_LON)));
                    bvWeatherCity.setCityName(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.CITY_NAME)));
                    bvWeatherCity.setLanguage(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.LANGUAGE)));
                    bvWeatherCity.setSaveTime(cursor.getLong(cursor.getColumnIndex(BvWeatherCityColumns.SAVE_TIME)));
                    bvWeatherCity.setJsonCityWeather(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.WEATHER)));
                    cityList.add(bvWeatherCity);
                }
            } else {
                TLog.i(TAG, "the cursor is null");
            }
        }
        return cityList;
    }


    /**
     * Only the first matching row is read, in _id order. When no row matches, the result is an
     * object on which no setter was called, not null, so callers must tell "absent" apart by its
     * fields.
     */
    public static BvWeatherCity getWeatherCityByIndex(long cityIndex) {
        ContentResolver cr = ApplicationUtils.getApplication().getContentResolver();
        Uri cityIndexUri = getWeatherCityUriByIndex(cityIndex);
        BvWeatherCity bvWeatherCity = new BvWeatherCity();
        TLog.i(TAG, "getWeatherCityByIndex uri = " + cityIndexUri);
        try (Cursor cursor = cr.query(cityIndexUri, null,
                null, null, BvWeatherCityColumns.DEFAULT_SORT, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                //只读取第一条记录
                if (cursor.moveToNext()) {
                    bvWeatherCity.set_id(cursor.getInt(cursor.getColumnIndex(BvWeatherCityColumns._ID)));
                    bvWeatherCity.setCityIndex(cursor.getLong(cursor.getColumnIndex(BvWeatherCityColumns.CITY_INDEX)));
                    bvWeatherCity.setType(cursor.getInt(cursor.getColumnIndex(BvWeatherCityColumns.CITY_TYPE)));
                    bvWeatherCity.setLat(cursor.getDouble(cursor.getColumnIndex(BvWeatherCityColumns.CITY_LAT)));
                    bvWeatherCity.setLon(cursor.getDouble(cursor.getColumnIndex(BvWeatherCityColumns.CITY_LON)));
                    bvWeatherCity.setCityName(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.CITY_NAME)));
                    bvWeatherCity.setLanguage(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.LANGUAGE)));
                    bvWeatherCity.setSaveTime(cursor.getLong(cursor.getColumnIndex(BvWeatherCityColumns.SAVE_TIME)));
                    bvWeatherCity.setJsonCityWeather(cursor.getString(cursor.getColumnIndex(BvWeatherCityColumns.WEATHER)));
                }
            }
        }
        return bvWeatherCity;
    }


    /**
     * 若存在数据库中，则返回当前索引，未查询到则返回-1（定位城市不参与查找）
     *
     * @param cityIndex
     * @return
     */
    public static int getCityIndexInDb(long cityIndex) {
        // The result is a position in the _id-ordered list, not an _id or a cityIndex. The
        // located row (type 1) is never compared; a searched city in the first row is. Example:
        // rows with cityIndex [5, 8, 9] give 0 for input 5 and 1 for input 8.
        int result = -1;
        // Each call reloads the whole table through the provider.
        ArrayList<BvWeatherCity> weatherCityList = getWeatherCityRecordListFromDB();
        for (int i = 0; i < weatherCityList.size(); i++) {
            long dbCityIndex = weatherCityList.get(i).getCityIndex();
            if (cityIndex == dbCityIndex && weatherCityList.get(i).getType() != 1) {
                result = i;
                break;
            }
        }
        TLog.i(TAG, "getCityIndexInDb: result = " + result);
        return result;
    }


    /**
     * 获取数据库中数据条数
     *
     * @return
     */
    public static int getWeatherCityCount() {
        // Counts every row, the type 1 row included, by loading them all.
        return getWeatherCityRecordListFromDB().size();
    }


    /**
     * Returns the number of rows the provider reports deleted; the provider returns 0 both when
     * nothing matched and when it swallowed an SQLite error.
     */
    public static int deleteWeatherRecordById(int id) {
        Context context = ApplicationUtils.getApplication();
        int result = context.getContentResolver().delete(getWeatherCityUriByID(id), null, null);
        TLog.i(TAG, "deleteWeatherRecordFromDB index = " + id);
        return result;
    }


    /**
     * Returns the provider's update count, 1 after an insert, or 0 when any step threw. In either
     * update branch the row is addressed by the passed object's _id, not by the _id of the row
     * that was found, so callers updating an existing city must carry its stored _id.
     */
    public static int updateAndInsertWeatherCity(BvWeatherCity bvWeatherCity) {
        boolean update = true;
        int count = 1;
        TLog.i(TAG, "updateAndInsertWeatherCity BvWeatherCity is " + bvWeatherCity);
        ContentResolver cr = ApplicationUtils.getApplication().getContentResolver();
        try {
            //判断数据库中是否存在该城市
            if (bvWeatherCity.getType() == 1) {
                if (getLocatedCityInDb() != null) {
                    update = true;
                } else {
                    update = false;
                }
                TLog.w(TAG, "updateAndInsertWeatherCity type is local add: update ->" + update);
            } else {
                // Other types are looked up by cityIndex, skipping the located row as
                // getCityIndexInDb does. A city read from the database (its _id set) is always
                // updated: after a swap of _ids its cityIndex may sit in no other row yet.
                if (bvWeatherCity.get_id() > 0 || getCityIndexInDb(bvWeatherCity.getCityIndex()) >= 0) {
                    update = true;
                } else {
                    update = false;
                }
                TLog.w(TAG, "updateAndInsertWeatherCity type is search add: update->" + update);
            }
            //已存在，更新
            if (update) {
                TLog.w(TAG, "updateAndInsertWeatherCity update data _id:" + bvWeatherCity.get_id(),
                        " city name = " + bvWeatherCity.getCityName(),
                        " city index=" + bvWeatherCity.getCityIndex());

                // The values include _id (isInsert is false), so the row keeps the same key; count
                // becomes the number of rows changed, which is 0 if no row has that _id.
                count = cr.update(getWeatherCityUriByID(bvWeatherCity.get_id()), createWeatherCityValues(bvWeatherCity, false), null, null);
            } else {
                TLog.w(TAG, "updateAndInsertWeatherCity insert data _id:" + bvWeatherCity.get_id(),
                        " city name = " + bvWeatherCity.getCityName(),
                        " city index=" + bvWeatherCity.getCityIndex());
                // The values omit _id, so SQLite assigns a new one; the returned row URI is
                // ignored and count stays 1. If the provider throws SQLException, the catch below
                // returns 0 instead.
                cr.insert(BvWeatherCityColumns.CONTENT_URI, createWeatherCityValues(bvWeatherCity, true));
            }
            //处理小部件更新
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Sent after either branch but not when an exception was caught; the intent names no
            // component or widget IDs.
            ApplicationUtils.getApplication().sendBroadcast(intent);
            return count;
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so callers see only the 0 return.
            TLog.throwable(TAG, e);
        }
        return 0;
    }


    /**
     * With isInsert false the values carry _id for an update by key; otherwise _id is left out so
     * the database assigns one.
     */
    private static ContentValues createWeatherCityValues(BvWeatherCity bvWeatherCity, boolean isInsert) {
        ContentValues values = new ContentValues();
        if (!isInsert) {
            values.put(BvWeatherCityColumns._ID, bvWeatherCity.get_id());
        }
        values.put(BvWeatherCityColumns.CITY_INDEX, bvWeatherCity.getCityIndex());
        values.put(BvWeatherCityColumns.CITY_TYPE, bvWeatherCity.getType());
        values.put(BvWeatherCityColumns.CITY_LAT, bvWeatherCity.getLat());
        values.put(BvWeatherCityColumns.CITY_LON, bvWeatherCity.getLon());
        values.put(BvWeatherCityColumns.CITY_NAME, bvWeatherCity.getCityName());
        values.put(BvWeatherCityColumns.LANGUAGE, bvWeatherCity.getLanguage());
        // saveTime is always the write time; any saveTime set on the object is ignored.
        values.put(BvWeatherCityColumns.SAVE_TIME, System.currentTimeMillis());
        values.put(BvWeatherCityColumns.WEATHER, bvWeatherCity.getJsonCityWeather());
        return values;

    }


    /**
     * 获取定位城市信息
     *
     * @return
     */
    private static BvWeatherCity getLocatedCityInDb() {
        // Returns the first type 1 row in _id order, or null when none exists.
        BvWeatherCity result = null;
        ArrayList<BvWeatherCity> weatherCityList = getWeatherCityRecordListFromDB();
        for (int i = 0; i < weatherCityList.size(); i++) {
            if (weatherCityList.get(i).getType() == 1) {
                result = weatherCityList.get(i);
                break;
            }
        }
        TLog.i(TAG, "getCityIndexInDb: result = " + result);
        return result;
    }

    /**
     * weatherCity表字段
     **/
    public static final class BvWeatherCityColumns implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/weatherCity");
        /**
         * The ascending _id order that getCityIndexInDb's list positions and the first-row reads
         * depend on.
         */
        public static final String DEFAULT_SORT = BaseColumns._ID + " asc";
        public static final String CITY_INDEX = "cityIndex";
        public static final String CITY_TYPE = "type";//用来标识city是什么类型的
        public static final String CITY_LAT = "lat";
        public static final String CITY_LON = "lon";
        public static final String CITY_NAME = "cityName";
        public static final String LANGUAGE = "language";
        public static final String SAVE_TIME = "saveTime";
        public static final String WEATHER = "weather";
        /**
         * Same text as the URI path segment; the provider uses it as the SQLite table for every
         * operation.
         */
        public static final String TABLE_NAME = "weatherCity";

    }

}
