package com.zenratec.herow.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Interface class to create simply a DB table.
 */
public interface DatabaseCreator {
    /**
     * Create a table in database
     * @param db database to run action
     */
    void createTable(SQLiteDatabase db);
}
