/*
 * ContentProvider over the weatherCity table of DataBaseHelper's SQLite database, reached through
 * three URI shapes: the whole table, one row by _id and rows by cityIndex. The static block builds
 * the URI matcher and projection map once, when the class loads; each operation matches the URI
 * and adds the value from the path to the WHERE clause. Writes call notifyChange on the request
 * URI, and query registers its cursor on that URI with setNotificationUri. Delete and update log
 * any SQLiteException and report 0 rows, insert throws SQLException when no row is created, and
 * query lets errors propagate.
 */
package com.jalnenor.weather.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jalnenor.weather.database.DataBaseHelper;
import com.jalnenor.weather.network.util.log.TLog;

import java.util.HashMap;

public class BvWeatherContentProvider extends ContentProvider {
    private static final String TAG = BvWeatherContentProvider.class.getSimpleName();
    /**
     * Codes returned by sUriMatcher; the static block pairs each one with a path pattern.
     */
    private static final int WEATHERCITY = 1;
    private static final int WEATHERCITY_ID = 2;
    private static final int WEATHERCITY_INDEX = 3;

    private static final UriMatcher sUriMatcher;
    /**
     * Identity map over the nine table columns; with it set, SQLiteQueryBuilder expands a null
     * projection to these columns and rejects a requested column that is not in the map.
     */
    private static HashMap<String, String> sWeatherCityProjectionMap;
    /**
     * Set in onCreate; every operation gets its database from this helper.
     */
    DataBaseHelper mDataBaseHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is created here; getWritableDatabase and getReadableDatabase open the
        // database on first use.
        mDataBaseHelper = new DataBaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        try {
            // The helper's database is shared with open query cursors, so it is not closed here.
            SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case WEATHERCITY:
                    count = db.delete(BvProvider.BvWeatherCityColumns.TABLE_NAME, where, whereArgs);
                    break;
                case WEATHERCITY_ID:
                    // For weatherCity/<id> the path segments are [weatherCity, id], so index 1 is
                    // the row id; "#" in the matcher means it holds only digits.
                    String id = uri.getPathSegments().get(1);
                    // The caller's where is wrapped in parentheses after AND, so an OR inside it
                    // cannot widen the match; for example, id 7 with where "type=2" gives "_id=7
                    // AND (type=2)".
                    count = db.delete(BvProvider.BvWeatherCityColumns.TABLE_NAME, BaseColumns._ID + "=" + id +
                            (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                    break;
                case WEATHERCITY_INDEX:
                    // For weatherCity/cityIndex/<n> the segments are [weatherCity, cityIndex, n],
                    // so index 2 holds the value.
                    String cityIndex = uri.getPathSegments().get(2);
                    count = db.delete(BvProvider.BvWeatherCityColumns.TABLE_NAME, BvProvider.BvWeatherCityColumns.CITY_INDEX + "=" + cityIndex +
                            (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (SQLiteException ex) {
            // On an SQLite error count stays 0, and the change notification below is still sent.
            TLog.throwable(TAG, ex);
        }
        // Sent even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }


    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case WEATHERCITY:
                return BvProvider.CONTENT_TYPE;
            case WEATHERCITY_ID:
            case WEATHERCITY_INDEX:
                return BvProvider.CONTENT_ITEM_TYPE;
            default:
                // Reached for any URI the matcher does not know, including other paths under the
                // same authority.
                throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        String table;
        String nullColumnHack;
        switch (sUriMatcher.match(uri)) {
            case WEATHERCITY:
            case WEATHERCITY_ID:
            case WEATHERCITY_INDEX:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues values;
        if (initialValues != null) {
            // The values are copied so the defaults added below do not change the caller's object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // The URI is matched again to pick the table and fill in defaults.
        int matchresult = sUriMatcher.match(uri);
        TLog.i(TAG, "insert: match = " + matchresult);
        switch (matchresult) {
            case WEATHERCITY://weatherCity

                table = BvProvider.BvWeatherCityColumns.TABLE_NAME;
                nullColumnHack = BvProvider.BvWeatherCityColumns.CITY_INDEX;
                // Defaults fill in only the columns the caller left out: cityIndex -1, type 2, lat
                // and lon 0, saveTime -1, and empty name, language and weather. BvProvider's
                // insert supplies every column except _id, so it never depends on them.
                if (!values.containsKey(BvProvider.BvWeatherCityColumns.CITY_INDEX)) {
                    values.put(BvProvider.BvWeatherCityColumns.CITY_INDEX, -1);
                }
                if (!values.containsKey(BvProvider.BvWeatherCityColumns.CITY_TYPE)) {
                    values.put(BvProvider.BvWeatherCityColumns.CITY_TYPE, 2);
                }
                if (!values.containsKey(BvProvider.BvWeatherCityColumns.CITY_LAT)) {
                    values.put(BvProvider.BvWeatherCityColumns.CITY_LAT, 0);
                }
                if (!values.containsKey(BvProvider.BvWeatherCityColumns.CITY_LON)) {
                    values.put(BvProvider.BvWeatherCityColumns.CITY_LON, 0);
                }
                if (!values.containsKey(BvProvider.BvWeatherCityColumns.CITY_NAME)) {
                    values.put(BvProvider.BvWeatherCityColumns.CITY_NAME, "");
                }
                if (!values.containsKey(BvProvider.BvWeatherCityColumns.LANGUAGE)) {
                    values.put(BvProvider.BvWeatherCityColumns.LANGUAGE, "");
                }
                if (!values.containsKey(BvProvider.BvWeatherCityColumns.SAVE_TIME)) {
                    values.put(BvProvider.BvWeatherCityColumns.SAVE_TIME, -1);
                }
                if (!values.containsKey(BvProvider.BvWeatherCityColumns.WEATHER)) {
                    values.put(BvProvider.BvWeatherCityColumns.WEATHER, "");
                }
                break;
            default:
                table = null;
                nullColumnHack = null;
                break;
        }

        // Both the starting 0 (kept when an SQLiteException is caught) and the -1 that insert
        // returns on failure fail the rowId <= 0 check below.
        long rowId = 0;
        try {
            SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
            rowId = db.insert(table, nullColumnHack, values);
        } catch (SQLiteException ex) {
            TLog.throwable(TAG, ex);
        }
        TLog.i(TAG, "insert: rowId = " + rowId + "  tabname = " + table + "  nullcolumn = " + nullColumnHack
                + "  insertvalues = " + values);

        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // For example, a new rowId of 12 on .../weatherCity gives .../weatherCity/12, which the
        // matcher accepts as WEATHERCITY_ID.
        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        switch (sUriMatcher.match(uri)) {
            case WEATHERCITY:
                qb.setTables(BvProvider.BvWeatherCityColumns.TABLE_NAME);
                qb.setProjectionMap(sWeatherCityProjectionMap);
                break;
            case WEATHERCITY_ID:
                qb.setTables(BvProvider.BvWeatherCityColumns.TABLE_NAME);
                qb.setProjectionMap(sWeatherCityProjectionMap);
                // SQLiteQueryBuilder combines this path condition with the caller's selection
                // using AND, so the selection can only narrow the rows.
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            case WEATHERCITY_INDEX:
                qb.setTables(BvProvider.BvWeatherCityColumns.TABLE_NAME);
                qb.setProjectionMap(sWeatherCityProjectionMap);
                qb.appendWhere(BvProvider.BvWeatherCityColumns.CITY_INDEX + "=" + uri.getPathSegments().get(2));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // An empty sortOrder leaves out ORDER BY, so row order is then unspecified; BvProvider
        // always passes DEFAULT_SORT.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = null;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mDataBaseHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                orderBy);
        // Registers the cursor for change notifications on the queried URI, so the notifyChange
        // calls made by this provider's writes can reach observers of the cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }


    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case WEATHERCITY:
                    count = db.update(BvProvider.BvWeatherCityColumns.TABLE_NAME,
                            values, where, whereArgs);
                    break;
                case WEATHERCITY_ID:
                    String id = uri.getPathSegments().get(1);
                    count = db.update(BvProvider.BvWeatherCityColumns.TABLE_NAME,
                            values, BaseColumns._ID + "=" + id +
                                    (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")" : ""),
                            whereArgs);
                    break;
                case WEATHERCITY_INDEX:
                    String cityIndex = uri.getPathSegments().get(2);
                    count = db.update(BvProvider.BvWeatherCityColumns.TABLE_NAME,
                            values, BvProvider.BvWeatherCityColumns.CITY_INDEX + "=" + cityIndex +
                                    (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")" : ""),
                            whereArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (SQLiteException ex) {
            // As in delete, an SQLite error leaves count at 0 but still sends the notification.
            TLog.throwable(TAG, ex);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    static {
        // NO_MATCH is the code returned for URIs that fit none of the patterns added below.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(
                BvProvider.AUTHORITY,
                "weatherCity", WEATHERCITY);
        sUriMatcher.addURI(
                BvProvider.AUTHORITY,
                "weatherCity/#", WEATHERCITY_ID);
        // The literal cityIndex segment keeps these URIs apart from weatherCity/#, which needs a
        // number as its second segment and has only two segments.
        sUriMatcher.addURI(
                BvProvider.AUTHORITY,
                "weatherCity" + "/" + "cityIndex" + "/#", WEATHERCITY_INDEX);
        // Every column maps to itself, so names pass through unchanged while staying limited to
        // this set.
        sWeatherCityProjectionMap = new HashMap<>();
        sWeatherCityProjectionMap.put(
                BvProvider.BvWeatherCityColumns._ID,
                BvProvider.BvWeatherCityColumns._ID);
        sWeatherCityProjectionMap.put(
                BvProvider.BvWeatherCityColumns.CITY_INDEX,
                BvProvider.BvWeatherCityColumns.CITY_INDEX);
        sWeatherCityProjectionMap.put(
                BvProvider.BvWeatherCityColumns.CITY_TYPE,
                BvProvider.BvWeatherCityColumns.CITY_TYPE);
        sWeatherCityProjectionMap.put(
                BvProvider.BvWeatherCityColumns.CITY_LAT,
                BvProvider.BvWeatherCityColumns.CITY_LAT);
        sWeatherCityProjectionMap.put(
                BvProvider.BvWeatherCityColumns.CITY_LON,
                BvProvider.BvWeatherCityColumns.CITY_LON);
        sWeatherCityProjectionMap.put(
                BvProvider.BvWeatherCityColumns.CITY_NAME,
                BvProvider.BvWeatherCityColumns.CITY_NAME);
        sWeatherCityProjectionMap.put(
                BvProvider.BvWeatherCityColumns.LANGUAGE,
                BvProvider.BvWeatherCityColumns.LANGUAGE);
        sWeatherCityProjectionMap.put(
                BvProvider.BvWeatherCityColumns.SAVE_TIME,
                BvProvider.BvWeatherCityColumns.SAVE_TIME);
        sWeatherCityProjectionMap.put(
                BvProvider.BvWeatherCityColumns.WEATHER,
                BvProvider.BvWeatherCityColumns.WEATHER);
    }

}
