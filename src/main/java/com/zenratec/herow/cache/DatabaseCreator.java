/*
 * Contract for DAOs that create their own table when CacheDbManager first builds the database.
 */
package com.zenratec.herow.cache;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCreator  {
    void createTable(SQLiteDatabase db);
}
