/*
 * Creates the motion analysis table, holding the last state and position, mean coordinates, a
 * location count and a start and end time.
 */
package com.zenratec.herow.db.motionanalysis;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.herow.db.DatabaseCreator;
import com.zenratec.util.Log;

public class MotionAnalysisTableCreator implements DatabaseCreator {

    private static final String TAG = MotionAnalysisTableCreator.class.getSimpleName();

    /**
     * Each constant concatenates through toString, so LAST_STATE + " TEXT, " becomes "last_state
     * TEXT, ". Coordinates are REAL, timestamps NUMERIC and the location count INTEGER. IF NOT
     * EXISTS lets the statement run again without error when the table is already there.
     */
    private static final String CREATE_TABLE_MOTION_ANALYSIS = "CREATE TABLE IF NOT EXISTS " + MotionAnalysisTable.TABLE_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            MotionAnalysisTable.Columns.LAST_STATE +" TEXT, " +
            MotionAnalysisTable.Columns.LAST_LAT +" REAL, " +
            MotionAnalysisTable.Columns.LAST_LNG +" REAL, " +
            MotionAnalysisTable.Columns.LAST_ALT +" REAL, " +
            MotionAnalysisTable.Columns.LAST_TIMESTAMP +" NUMERIC, " +
            MotionAnalysisTable.Columns.MEAN_LAT +" REAL, " +
            MotionAnalysisTable.Columns.MEAN_LNG +" REAL, " +
            MotionAnalysisTable.Columns.MEAN_ALT +" REAL, " +
            MotionAnalysisTable.Columns.NB_LOCATIONS +" INTEGER, " +
            MotionAnalysisTable.Columns.START_TS +" NUMERIC, " +
            MotionAnalysisTable.Columns.END_TS +" NUMERIC);";

    /**
     * Called by HerowDbManager.onCreate, last in its creator list.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(TAG, "Create MotionAnalysis log table");
        db.execSQL(CREATE_TABLE_MOTION_ANALYSIS);
    }

}
