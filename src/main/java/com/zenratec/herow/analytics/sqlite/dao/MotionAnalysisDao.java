/*
 * Keeps the motion analysis log in one table. insertLog starts a new row and returns it by reading
 * it back. An UNLOCATED row has only a start time. A LOCATED row is seeded from one fix, with the
 * last and mean positions both set to that fix and a count of 1. getCurrentLog reads the row with
 * the highest _id. Neither the updateLog overloads nor closeLog has a WHERE clause, so each writes
 * the same values into every row of the table.
 */
package com.zenratec.herow.analytics.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.zenratec.herow.analytics.sqlite.MotionAnalysisState;
import com.zenratec.herow.analytics.sqlite.model.MotionAnalysisLog;
import com.zenratec.herow.db.HerowDbManager;
import com.zenratec.herow.db.motionanalysis.MotionAnalysisTable;

public class MotionAnalysisDao {

    private final HerowDbManager herowDbManager;

    public MotionAnalysisDao(HerowDbManager herowDbManager) {
        this.herowDbManager = herowDbManager;
    }

    /**
     * Returns null when the table is empty.
     */
    public MotionAnalysisLog getCurrentLog() {
        MotionAnalysisLog result = null;
        SQLiteDatabase db = herowDbManager.getReadableDb();
        Cursor logsCursor = db.query("herow_motion_analysis_log", null, null, null,
                null, null, "_id DESC", "1");
        // The limit of "1" means this loop runs at most once, on the newest row.
        while (logsCursor.moveToNext()) {
            // The query's null projection returns all columns in table order, which the
            // MotionAnalysisTable indexes are read against.
            result = new MotionAnalysisLog(
                    logsCursor.getString(MotionAnalysisTable.Columns.LAST_STATE.index),
                    logsCursor.getDouble(MotionAnalysisTable.Columns.LAST_LAT.index),
                    logsCursor.getDouble(MotionAnalysisTable.Columns.LAST_LNG.index),
                    logsCursor.getDouble(MotionAnalysisTable.Columns.LAST_ALT.index),
                    logsCursor.getLong(MotionAnalysisTable.Columns.LAST_TIMESTAMP.index),
                    logsCursor.getDouble(MotionAnalysisTable.Columns.MEAN_LAT.index),
                    logsCursor.getDouble(MotionAnalysisTable.Columns.MEAN_LNG.index),
                    logsCursor.getDouble(MotionAnalysisTable.Columns.MEAN_ALT.index),
                    logsCursor.getInt(MotionAnalysisTable.Columns.NB_LOCATIONS.index),
                    logsCursor.getLong(MotionAnalysisTable.Columns.START_TS.index),
                    logsCursor.getLong(MotionAnalysisTable.Columns.END_TS.index));
        }
        logsCursor.close();
        return result;
    }

    /**
     * An unlocated log gets only its state and start time; the position, mean, count and end
     * columns are not written.
     */
    public MotionAnalysisLog insertLog(long timestamp) {
        ContentValues values = new ContentValues();
        values.put(MotionAnalysisTable.Columns.LAST_STATE.name, MotionAnalysisState.UNLOCATED.name());
        values.put(MotionAnalysisTable.Columns.START_TS.name, timestamp);
        herowDbManager.getWritableDb().insert("herow_motion_analysis_log", null, values);

        // Rereads the newest row so the caller gets the values as stored, not the ContentValues
        // just built.
        return getCurrentLog();
    }

    /**
     * Seeds a located log from a single fix: last and mean position are identical, the count is 1,
     * and the start is the fix time rather than the clock.
     */
    public MotionAnalysisLog insertLog(Location location) {
        ContentValues values = new ContentValues();
        values.put(MotionAnalysisTable.Columns.LAST_STATE.name, MotionAnalysisState.LOCATED.name());
        values.put(MotionAnalysisTable.Columns.LAST_LAT.name, location.getLatitude());
        values.put(MotionAnalysisTable.Columns.LAST_LNG.name, location.getLongitude());
        values.put(MotionAnalysisTable.Columns.LAST_ALT.name, location.getAltitude());
        values.put(MotionAnalysisTable.Columns.LAST_TIMESTAMP.name, location.getTime());
        values.put(MotionAnalysisTable.Columns.MEAN_LAT.name, location.getLatitude());
        values.put(MotionAnalysisTable.Columns.MEAN_LNG.name, location.getLongitude());
        values.put(MotionAnalysisTable.Columns.MEAN_ALT.name, location.getAltitude());
        values.put(MotionAnalysisTable.Columns.NB_LOCATIONS.name, 1);
        values.put(MotionAnalysisTable.Columns.START_TS.name, location.getTime());
        herowDbManager.getWritableDb().insert("herow_motion_analysis_log", null, values);

        return getCurrentLog();
    }

    /**
     * Changes only LAST_STATE.
     */
    public void updateLog(MotionAnalysisState state) {
        ContentValues values = new ContentValues();
        values.put(MotionAnalysisTable.Columns.LAST_STATE.name, state.name());
        this.herowDbManager.getWritableDb().update("herow_motion_analysis_log", values, null, null);
    }

    /**
     * Writes state, last position, mean position and count, but not START_TS or END_TS.
     */
    public void updateLog(MotionAnalysisLog log) {
        ContentValues values = new ContentValues();
        values.put(MotionAnalysisTable.Columns.LAST_STATE.name, log.getLastState().name());
        values.put(MotionAnalysisTable.Columns.LAST_LAT.name, log.getLastLat());
        values.put(MotionAnalysisTable.Columns.LAST_LNG.name, log.getLastLng());
        values.put(MotionAnalysisTable.Columns.LAST_ALT.name, log.getLastAlt());
        values.put(MotionAnalysisTable.Columns.LAST_TIMESTAMP.name, log.getLastTimestamp());
        values.put(MotionAnalysisTable.Columns.MEAN_LAT.name, log.getMeanLat());
        values.put(MotionAnalysisTable.Columns.MEAN_LNG.name, log.getMeanLng());
        values.put(MotionAnalysisTable.Columns.MEAN_ALT.name, log.getMeanAlt());
        values.put(MotionAnalysisTable.Columns.NB_LOCATIONS.name, log.getNbLocation());
        this.herowDbManager.getWritableDb().update("herow_motion_analysis_log", values, null, null);
    }

    /**
     * Writes only END_TS, the same update closeLog performs.
     */
    public void updateLog(long endTimestamp) {
        ContentValues values = new ContentValues();
        values.put(MotionAnalysisTable.Columns.END_TS.name, endTimestamp);
        this.herowDbManager.getWritableDb().update("herow_motion_analysis_log", values, null, null);
    }

    /**
     * Sets END_TS only; the state column is left as it is.
     */
    public void closeLog(long timestamp){
        ContentValues values = new ContentValues();
        values.put(MotionAnalysisTable.Columns.END_TS.name, timestamp);
        this.herowDbManager.getWritableDb().update("herow_motion_analysis_log", values, null, null);
    }

    public void cleanTable(){
        herowDbManager.getWritableDb().delete("herow_motion_analysis_log", null, null);
    }
}
