/*
 * Records foreground and background periods of the app in a SQLite table. Each switch inserts a
 * new row with the current time as its start, then sets the end time of the previous row. The
 * constructor reads the newest row, so the cached state and row id carry on across restarts.
 * addAppState relies on that cached id to know which row to close. getAppStates returns every
 * period, oldest start first.
 */
package com.zenratec.herow.analytics.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.herow.analytics.sqlite.model.AppState;
import com.zenratec.herow.db.HerowDbManager;
import com.zenratec.herow.db.motionanalysis.appstate.AppStateTable;

import java.util.ArrayList;
import java.util.List;

public class AppStateDao {

    enum AppCurrentState {
        UNKNOWN,
        ON_FOREGROUND,
        ON_BACKGROUND;
    }

    private final HerowDbManager herowDbManager;

    /**
     * Stays UNKNOWN until a row is loaded or added; while it is UNKNOWN, addAppState has no
     * previous row to close.
     */
    private AppCurrentState appCurrentState;

    /**
     * _id of the row still waiting for its end timestamp; it has a meaning only once the state is
     * no longer UNKNOWN.
     */
    private long lastAppStateId;

    public AppStateDao(HerowDbManager herowDbManager) {
        this.herowDbManager = herowDbManager;
        appCurrentState = AppCurrentState.UNKNOWN;
        loadLastRecord();
    }

    private void loadLastRecord() {
        SQLiteDatabase db = herowDbManager.getReadableDb();
        // Sorts by _id descending with a limit of "1", so only the newest row is fetched; _id is
        // column 0 of this projection.
        Cursor lastAppsStatesCursor = db.query("herow_motion_analysis_app_states", new String[]{"_id", AppStateTable.Columns.STATE.name},
                null, null, null, null, "_id DESC", "1");
        if (lastAppsStatesCursor.moveToNext()) {
            lastAppStateId = lastAppsStatesCursor.getLong(0);
            // Any stored value other than "fg" is read as background.
            appCurrentState = lastAppsStatesCursor.getString(AppStateTable.Columns.STATE.index).equals("fg") ? AppCurrentState.ON_FOREGROUND : AppCurrentState.ON_BACKGROUND;
        }
        lastAppsStatesCursor.close();
    }

    public void addAppState(boolean onForeground) {
        // first add a new line
        long newAppStateId = insertAppState(onForeground);
        switch (appCurrentState) {
            case ON_FOREGROUND: // update previous foreground state with new end timestamp
            case ON_BACKGROUND: // update previous background state with new end timestamp
                updateLastScreenState();
                break;
            default:
                break;
        }
        appCurrentState = onForeground ? AppCurrentState.ON_FOREGROUND : AppCurrentState.ON_BACKGROUND;
        // Updated only after the close above; assigning it earlier would stamp an end time on the
        // row just inserted.
        lastAppStateId = newAppStateId;
    }

    private long insertAppState(boolean onForeground) {
        ContentValues values = new ContentValues();
        values.put(AppStateTable.Columns.STATE.name, onForeground ? "fg" : "bg");
        // The start is the current clock time at the call, not a time supplied by the caller.
        values.put(AppStateTable.Columns.START_TS.name, Clock.getCurrentTime());
        return herowDbManager.getWritableDb().insert("herow_motion_analysis_app_states", null, values);
    }

    private void updateLastScreenState() {
        ContentValues values = new ContentValues();
        String[] whereCondition = {String.valueOf(lastAppStateId)};
        values.put(AppStateTable.Columns.END_TS.name, Clock.getCurrentTime());
        herowDbManager.getWritableDb().update("herow_motion_analysis_app_states", values, "_id = ?", whereCondition);
    }

    public List<AppState> getAppStates() {
        SQLiteDatabase db = herowDbManager.getReadableDb();
        List<AppState> res = new ArrayList<>();
        // Ordered by start ascending; the period still open has no END_TS written yet.
        String selectQuery = "SELECT * FROM herow_motion_analysis_app_states ORDER BY " + AppStateTable.Columns.START_TS + " ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            AppState appState = new AppState(
                    cursor.getString(AppStateTable.Columns.STATE.index),
                    cursor.getLong(AppStateTable.Columns.START_TS.index),
                    cursor.getLong(AppStateTable.Columns.END_TS.index)
            );
            res.add(appState);
        }
        cursor.close();
        return res;
    }

    public void cleanTable() {
        herowDbManager.getWritableDb().delete("herow_motion_analysis_app_states", null, null);
    }
}
