/*
 * Base SQLiteOpenHelper that turns a subclass's table name, columns and schema statements into
 * create, upgrade, query, insert, update and delete calls on one table. Subclasses supply these
 * through the DatabaseContract methods, and each operation opens the readable or writable database
 * when it runs.
 */
package com.zenratec.connectplace.actions.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.dataholder.GenericHolder;

public abstract class DatabaseHolder extends SQLiteOpenHelper implements DatabaseContract, GenericHolder {
    private static final String TAG = DatabaseHolder.class.getSimpleName();

    public DatabaseHolder(Context context, String databaseName, int dbVersion) {
        super(context, databaseName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG, "onCreate");
        db.execSQL(getCreationQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "onUpgrade");
        // On any version change the table is dropped and then recreated, so all stored rows are
        // lost.
        db.execSQL(getUpgrade());
        onCreate(db);
    }

    @Nullable
    public Cursor getAll() {
        SQLiteDatabase db = getReadableDatabase();
        // The caller owns the returned cursor and must close it.
        return db.query(getTableName(), getColumns(), null, null, null, null, null);
    }

    public long add(@NonNull ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return db.insert(getTableName(), null, values);
    }

    public int update(@NonNull ContentValues values, @NonNull String selection, @NonNull String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.update(getTableName(), values, selection, selectionArgs);
    }

    public int deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(getTableName(), null, null);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the helper when the object is collected, so the database is closed even if
        // callers never call close.
        close();
        super.finalize();
    }
}
