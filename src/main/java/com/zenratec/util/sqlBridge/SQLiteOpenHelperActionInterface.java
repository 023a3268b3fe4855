package com.zenratec.util.sqlBridge;

/**
 * Gives access to an opened database, like android.database.sqlite.SQLiteOpenHelper.
 */
public interface SQLiteOpenHelperActionInterface {

    SQLiteDatabaseInterface getWritableDatabase();
}
