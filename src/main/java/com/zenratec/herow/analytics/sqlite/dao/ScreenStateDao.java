/*
 * Records screen on/off periods in the herow_motion_analysis_screen_states table, each as a row
 * with a state, a start timestamp and an end timestamp. The constructor restores the newest row's
 * id and state. Each new state inserts a row and then closes the previous row by stamping its end
 * time, so the in-memory id and state track the row left open. Rows are read back in start order,
 * and the table can be emptied.
 */
package com.zenratec.herow.analytics.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenratec.herow.analytics.sqlite.model.ScreenState;
import com.zenratec.herow.db.HerowDbManager;
import com.zenratec.herow.db.motionanalysis.screenstate.ScreenStateTable;

import java.util.ArrayList;
import java.util.List;

public class ScreenStateDao {
    private final HerowDbManager herowDbManager;
    /**
     * Stays UNKNOWN until a first row is loaded or inserted. While it is UNKNOWN, no previous row
     * is closed.
     */
    private ScreenCurrentState screenCurrentState;
    private long lastScreenStateId;

    public ScreenStateDao(HerowDbManager herowDbManager) {
        this.herowDbManager = herowDbManager;
        screenCurrentState = ScreenCurrentState.UNKNOWN;
        loadLastRecord();
    }

    /**
     * Takes the row with the highest _id, limited to one. An empty table leaves the state UNKNOWN
     * and the id at 0. Any stored state other than "on" maps to SCREEN_OFF.
     */
    private void loadLastRecord() {
        Cursor c = herowDbManager.getReadableDb().query("herow_motion_analysis_screen_states", new String[] {
            "_id",
            ScreenStateTable.Columns.STATE.name
        }, null, null, null, null, "_id DESC", "1");
        if (c.moveToNext()) {
            lastScreenStateId = c.getLong(0);
            screenCurrentState = c.getString(1).equals("on") ? ScreenCurrentState.SCREEN_ON : ScreenCurrentState.SCREEN_OFF;
        }
        c.close();
    }

    /**
     * The new row is inserted first, and then the previous open row gets its end time. For
     * example, with on at t=1000 and off at t=5000, the first row ends near 5000 and the second
     * row starts there. Each step reads the clock separately, so the two times can differ
     * slightly.
     */
    public void addScreenState(boolean isScreenOn) {
        long insertedId = insertScreenState(isScreenOn);
        switch (screenCurrentState) {
            case SCREEN_ON:
            case SCREEN_OFF:
                updateLastScreenState();
                break;
            case UNKNOWN:
            default:
                break;
        }
        screenCurrentState = isScreenOn ? ScreenCurrentState.SCREEN_ON : ScreenCurrentState.SCREEN_OFF;
        lastScreenStateId = insertedId;
    }

    private long insertScreenState(boolean isScreenOn) {
        ContentValues cv = new ContentValues();
        cv.put(ScreenStateTable.Columns.STATE.name, isScreenOn ? "on" : "off");
        cv.put(ScreenStateTable.Columns.START_TS.name, System.currentTimeMillis());
        return herowDbManager.getWritableDb().insert("herow_motion_analysis_screen_states", null, cv);
    }

    private void updateLastScreenState() {
        ContentValues cv = new ContentValues();
        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(lastScreenStateId)};

        cv.put(ScreenStateTable.Columns.END_TS.name, System.currentTimeMillis());
        herowDbManager.getWritableDb().update("herow_motion_analysis_screen_states", cv, whereClause, whereArgs);
    }

    public List<ScreenState> getScreenStates() {
        List<ScreenState> screenStates = new ArrayList<>();

        String query = "SELECT * FROM herow_motion_analysis_screen_states ORDER BY " + ScreenStateTable.Columns.START_TS + " ASC";
        Cursor cursor = herowDbManager.getReadableDb().rawQuery(query, null);
        while (cursor.moveToNext()) {
            ScreenState appState = new ScreenState(cursor.getString(ScreenStateTable.Columns.STATE.index),
                    cursor.getLong(ScreenStateTable.Columns.START_TS.index),
                    cursor.getLong(ScreenStateTable.Columns.END_TS.index));
            screenStates.add(appState);
        }
        cursor.close();
        return screenStates;
    }

    public void cleanTable() {
        herowDbManager.getWritableDb().delete("herow_motion_analysis_screen_states", null, null);
    }

    enum ScreenCurrentState {
        UNKNOWN,
        SCREEN_ON,
        SCREEN_OFF
    }
}
