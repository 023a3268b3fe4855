package com.zenratec.util.sqlBridge;

import android.database.Cursor;

/**
 * Reads one table of a database reached through a {@link SQLiteOpenHelperActionInterface}.
 */
public abstract class SQLiteDao {

    protected final String tableName;
    private SQLiteOpenHelperActionInterface sqLiteHelper;

    protected SQLiteDao(String tableName) {
        this.tableName = tableName;
    }

    public void setSQLiteHelper(SQLiteOpenHelperActionInterface sqLiteHelper) {
        this.sqLiteHelper = sqLiteHelper;
    }

    /**
     * Queries this DAO's table. Returns null while no database helper is set.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) {
        if (sqLiteHelper == null) {
            return null;
        }
        return sqLiteHelper.getWritableDatabase().query(tableName, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit);
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * @return the id that tells this DAO apart from the others
     */
    public abstract int getDaoId();
}
