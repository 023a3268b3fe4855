package com.zenratec.util.sqlBridge;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The database operations the library uses, with the meaning of the same methods of
 * android.database.sqlite.SQLiteDatabase, so that a plain or a ciphered database can serve them.
 */
public interface SQLiteDatabaseInterface {

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    int delete(String table, String whereClause, String[] whereArgs);

    long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit);
}
