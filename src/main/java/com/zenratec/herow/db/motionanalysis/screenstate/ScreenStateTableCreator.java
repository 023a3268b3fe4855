/*
 * Defines the SQL that creates the screen-state table, with one row per state and its start and
 * end timestamps, and runs it on a database handed in through the DatabaseCreator interface.
 */
package com.zenratec.herow.db.motionanalysis.screenstate;

import android.database.sqlite.SQLiteDatabase;

import com.zenratec.herow.db.DatabaseCreator;
import com.zenratec.util.Log;

public class ScreenStateTableCreator implements DatabaseCreator {
    private static final String TAG = ScreenStateTableCreator.class.getSimpleName();

    /**
     * IF NOT EXISTS lets createTable run again on an existing database without failing; in SQLite,
     * "_id INTEGER PRIMARY KEY" aliases the rowid.
     */
    private static final String CREATE_TABLE_SCREEN_STATE = "CREATE TABLE IF NOT EXISTS herow_motion_analysis_screen_states (" +
            "_id INTEGER PRIMARY KEY," +
            ScreenStateTable.Columns.STATE.name + " TEXT, " +
            ScreenStateTable.Columns.START_TS.name + " NUMERIC, " +
            ScreenStateTable.Columns.END_TS.name + " NUMERIC" +
            ");";

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(TAG, "Create ScreenState table");
        db.execSQL(CREATE_TABLE_SCREEN_STATE);
    }
}
