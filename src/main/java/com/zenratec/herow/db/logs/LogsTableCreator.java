/*
 * Creates the log table, with an id, a date and a JSON text column, when the database is first
 * built.
 */
package com.zenratec.herow.db.logs;

import android.database.sqlite.SQLiteDatabase;

import com.zenratec.herow.db.DatabaseCreator;
import com.zenratec.util.Log;

public class LogsTableCreator implements DatabaseCreator {

    private static final String TAG = LogsTableCreator.class.getSimpleName();

    /**
     * This statement has no IF NOT EXISTS, so running it on a database that already holds the
     * table throws; HerowDbManager runs it only from onCreate.
     */
    private static final String CREATE_TABLE_LOGS =
            "CREATE TABLE " + LogsTable.TABLE_NAME + " (" +
                    LogsTable.COLUMN_ID + " INTEGER PRIMARY KEY," +
                    LogsTable.COLUMN_DATE + " NUMERIC, " +
                    LogsTable.COLUMN_JSON_LOG + " TEXT);";

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(TAG, "Create logs table");
        db.execSQL(CREATE_TABLE_LOGS);
    }
}
