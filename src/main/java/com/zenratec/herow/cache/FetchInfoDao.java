/*
 * Stores and reads fetch records in the fetch_info table through CacheDbManager's connections;
 * each record holds a location, a radius and a next update time. insertFetchInfo writes one row
 * per call. Rows are read back either all, oldest first, or only the newest, and rebuilt as
 * FetchInfo with a fixed provider name. The Columns enum keeps each column name together with its
 * cursor position, with _id at position 0.
 */
package com.zenratec.herow.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.model.FetchInfo;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;

import java.util.ArrayList;
import java.util.List;

public class FetchInfoDao implements DatabaseCreator {

    private static final String TAG = FetchInfoDao.class.getSimpleName();

    private static final String TABLE_NAME = "fetch_info";
    /**
     * Columns are created in the order _id, lat, lng, radius, nextUpdateTime, which matches the
     * enum indices 1 to 4. The getters read SELECT * rows by those positions, so reordering the
     * columns here would break reads.
     */
    private static final String CREATE_TABLE_ZONE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY," +
                    Columns.LAT.toString() + " REAL, " +
                    Columns.LNG.toString() + " REAL, " +
                    Columns.RADIUS.toString() + " INTEGER, " +
                    Columns.NEXT_UPDATE_TIME.toString() + " INTEGER);";

    /**
     * Provider name given to every GeographicLocation rebuilt from this table.
     */
    private final String FETCH_INFO_PROVIDER = "fetchInfoFromDb";

    private final CacheDbManager cacheDbManager;

    public FetchInfoDao(CacheDbManager cacheDbManager) {
        this.cacheDbManager = cacheDbManager;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d(TAG, "Create table fetch info");
        db.execSQL(CREATE_TABLE_ZONE);
    }

    public void insertFetchInfo(FetchInfo fetchInfo) {
        // The connection is not closed here; CacheDbManager closes it after its whole sequence of
        // calls.
        SQLiteDatabase db = cacheDbManager.getWritableDb();
        ContentValues values = new ContentValues();
        values.put(Columns.LAT.toString(), fetchInfo.getLocation().latitude());
        values.put(Columns.LNG.toString(), fetchInfo.getLocation().longitude());
        values.put(Columns.RADIUS.toString(), fetchInfo.getRadius());
        values.put(Columns.NEXT_UPDATE_TIME.toString(), fetchInfo.getNextUpdateTime());
        // _id is left out, so SQLite assigns the rowid, and the getters sort by it.
        db.insert(TABLE_NAME, null, values);
    }


    /**
     * Returns all rows in ascending _id order; an empty table gives an empty list.
     */
    public List<FetchInfo> getFetchInfos() {
        final List<FetchInfo> fetchInfos = new ArrayList<>();
        SQLiteDatabase db = cacheDbManager.getReadableDb();
        final String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + BaseColumns._ID + " ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            final double lat = cursor.getDouble(Columns.LAT.index);
            final double lng = cursor.getDouble(Columns.LNG.index);
            final int radius = cursor.getInt(Columns.RADIUS.index);
            final long nextUpdateTime = cursor.getLong(Columns.NEXT_UPDATE_TIME.index);
            final GeographicLocation geographicLocation = new GeographicLocation(FETCH_INFO_PROVIDER, lat, lng);
            final FetchInfo fetchInfo = new FetchInfo(geographicLocation, radius, nextUpdateTime);
            fetchInfos.add(fetchInfo);
        }
        cursor.close();
        return fetchInfos;
    }


    public FetchInfo getLastFetchInfo() {
        final SQLiteDatabase db = cacheDbManager.getReadableDb();
        // DESC LIMIT 1 selects the row with the highest _id. The loop runs at most once, and
        // fetchInfo stays null when the table is empty.
        final String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + BaseColumns._ID + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        FetchInfo fetchInfo = null;
        while (cursor.moveToNext()) {
            final double lat = cursor.getDouble(Columns.LAT.index);
            final double lng = cursor.getDouble(Columns.LNG.index);
            final int radius = cursor.getInt(Columns.RADIUS.index);
            final long nextUpdateTime = cursor.getLong(Columns.NEXT_UPDATE_TIME.index);
            final GeographicLocation geographicLocation = new GeographicLocation(FETCH_INFO_PROVIDER, lat, lng);
            fetchInfo = new FetchInfo(geographicLocation, radius, nextUpdateTime);
        }
        cursor.close();
        return fetchInfo;
    }

    public void cleanTable() {
        SQLiteDatabase db = cacheDbManager.getWritableDb();
        // A null where clause deletes every row; the table itself remains.
        db.delete(TABLE_NAME, null, null);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }


    /**
     * toString returns the SQL column name, which both the table definition and the ContentValues
     * keys use. index is the column's position in a SELECT * row.
     */
    private enum Columns implements BaseColumns {
        LAT(1, "lat"),
        LNG(2, "lng"),
        RADIUS(3, "radius"),
        NEXT_UPDATE_TIME(4, "nextUpdateTime"),
        ;

        public final int index;
        public final String name;

        Columns(int index, String name) {
            this.index = index;
            this.name = name;
        }


        @Override
        public String toString() {
            return name;
        }
    }


}
