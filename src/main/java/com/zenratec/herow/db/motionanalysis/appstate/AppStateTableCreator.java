/*
 * Creates the app state table, holding a state label and a start and end time.
 */
package com.zenratec.herow.db.motionanalysis.appstate;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.herow.db.DatabaseCreator;
import com.zenratec.util.Log;

public class AppStateTableCreator implements DatabaseCreator {
    private static final String TAG = AppStateTableCreator.class.getSimpleName();

    /**
     * The table name is written as a literal here instead of coming from a constant, so renaming
     * it means editing this string. Columns use each constant's name field directly.
     */
    private static final String CREATE_TABLE_APP_STATE = "CREATE TABLE IF NOT EXISTS herow_motion_analysis_app_states (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            AppStateTable.Columns.STATE.name +" TEXT, " +
            AppStateTable.Columns.START_TS.name +" NUMERIC, " +
            AppStateTable.Columns.END_TS.name +" NUMERIC);";


    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(TAG, "Create AppState table");
        db.execSQL(CREATE_TABLE_APP_STATE);
    }
}
