/*
 * Creates the nearby place table, holding a place id, coordinates, radius, distance and start
 * time.
 */
package com.zenratec.herow.db.motionanalysis.nearbyplace;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.herow.db.DatabaseCreator;
import com.zenratec.util.Log;

public class NearbyPlaceTableCreator implements DatabaseCreator {
    private static final String TAG = NearbyPlaceTableCreator.class.getSimpleName();

    /**
     * lat and lng are declared TEXT here, unlike the REAL coordinates in the location table.
     * SQLite stores numbers written to them as text, so readers must parse them back. Radius,
     * distance and start time are NUMERIC.
     */
    private static final String CREATE_TABLE_NEARBY_PLACE = "CREATE TABLE IF NOT EXISTS " + NearbyPlaceTable.TABLE_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +

            NearbyPlaceTable.Columns.PLACE_ID.toString() +" TEXT, " +
            NearbyPlaceTable.Columns.LAT.toString() +" TEXT, " +
            NearbyPlaceTable.Columns.LNG.toString() +" TEXT, " +
            NearbyPlaceTable.Columns.RADIUS.toString() +" NUMERIC, " +
            NearbyPlaceTable.Columns.DISTANCE.toString() +" NUMERIC, " +
            NearbyPlaceTable.Columns.START_TS.toString() +" NUMERIC);";
    /**
     * Runs during HerowDbManager.onCreate, fourth in its creator list.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(TAG, "Create NearbyPlace table");
        db.execSQL(CREATE_TABLE_NEARBY_PLACE);
    }
}
