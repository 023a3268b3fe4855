/*
 * Creates the location table, storing the provider as text, the measurements as REAL and the
 * timestamp as NUMERIC.
 */
package com.zenratec.herow.db.motionanalysis.location;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.herow.db.DatabaseCreator;
import com.zenratec.util.Log;

public class LocationTableCreator implements DatabaseCreator {
    private static final String TAG = LocationTableCreator.class.getSimpleName();

    /**
     * Constants are concatenated through toString, so PROVIDER + " TEXT, " gives "provider TEXT,
     * ". The blank line inside the expression does not change the string. IF NOT EXISTS keeps a
     * repeated call from failing.
     */
    private static final String CREATE_TABLE_LOCATIONS = "CREATE TABLE IF NOT EXISTS " + LocationTable.TABLE_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +

            LocationTable.Columns.PROVIDER +" TEXT, " +
            LocationTable.Columns.LAT +" REAL, " +
            LocationTable.Columns.LNG +" REAL, " +
            LocationTable.Columns.ALT +" REAL, " +
            LocationTable.Columns.SPEED +" REAL, " +
            LocationTable.Columns.SPEED_ACCURACY +" REAL, " +
            LocationTable.Columns.BEARING +" REAL, " +
            LocationTable.Columns.BEARING_ACCURACY +" REAL, " +
            LocationTable.Columns.VERTICAL_ACCURACY +" REAL, " +
            LocationTable.Columns.TIMESTAMP +" NUMERIC);";

    /**
     * Runs during HerowDbManager.onCreate, second in its creator list.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(TAG, "Create locations table");
        db.execSQL(CREATE_TABLE_LOCATIONS);
    }

}
