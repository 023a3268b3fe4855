/*
 * Tracks cached answer files in a private SQLite table keyed by serialized FileDescription, with a
 * last access time and a size per file, and keeps the sum of those sizes in memory.
 * ConnectionManager touches an entry when it issues a request, CacheRequestAnswerListener records
 * the size after writing an answer, and TaskClearCacheFileIfNeed later evicts the least recently
 * accessed files from both table and disk once the total passes the limit.
 */
package com.zenratec.util.connection.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenratec.taskmanager.tasks.TaskManager;
import com.zenratec.util.file.FileDescription;
import com.zenratec.util.file.FileManager;

/**
 * The CacheFileManager provide a cache control. It has fix maximum size. It stores store, path and size of Files. By Access, it move the
 * pointed file to the start of queue. If addition of a file exceed maximum size, the first file is delete from cache and disk.
 */
class CacheFileManager {

    /**
     * Eviction threshold of 4,194,304, compared with the sum of the FileSize column; eviction runs
     * only when the total is strictly greater.
     */
    private static final long MAXIMUM_SIZE = 4 * 1024 * 1024;

    private static final String DATABASE_CACHE_FILE_MANAGER = "CacheFileManager";

    private static final String TABLE_CACHE = "Cache";
    private static final String COLUMN_FILE_DESCRIPTION = "FileDescription";
    private static final String COLUMN_LAST_ACCESS_DATE = "LastAccessDate";
    private static final String COLUMN_FILE_SIZE = "FileSize";

    /**
     * Positions inside the FILE_AND_SIZE projection; they must match that array's order.
     */
    private static final int INDEX_FILE_IN_FILE_AND_SIZE = 0;
    private static final int INDEX_SIZE_IN_FILE_AND_SIZE = 1;

    private static final String ORDER_BY_OLD_TO_NEW = COLUMN_LAST_ACCESS_DATE + " ASC";

    private static final String WHERE_FILE_DESCRIPTION_IS = COLUMN_FILE_DESCRIPTION + "=?";

    private static final String[] ONLY_SIZE = {COLUMN_FILE_SIZE};
    private static final String[] FILE_AND_SIZE = {COLUMN_FILE_DESCRIPTION, COLUMN_FILE_SIZE};

    /**
     * Built when the class loads, so the TaskManager application context must already exist the
     * first time any member here is used.
     */
    public static final CacheFileManager INSTANCE = new CacheFileManager();

    private final SQLiteDatabase database;

    /**
     * Seeded from the table at construction and adjusted by updateSize, clearIfNeed, remove and
     * clear; access leaves it unchanged because it rewrites the size already stored.
     */
    private long currentCacheSize;

    private CacheFileManager() {
        final Context context = TaskManager.INSTANCE.applicationContext();
        database = context.openOrCreateDatabase(DATABASE_CACHE_FILE_MANAGER, Context.MODE_PRIVATE, null);
        // The serialized FileDescription is the primary key, so a file has at most one row and the
        // REPLACE inserts below overwrite it.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CACHE + "(" + COLUMN_FILE_DESCRIPTION + " TEXT PRIMARY KEY, " +
                COLUMN_LAST_ACCESS_DATE + " INTEGER, " + COLUMN_FILE_SIZE + " INTEGER DEFAULT 0)");
        currentCacheSize = computeCacheSize();
    }

    private long computeCacheSize() {
        long cacheSize = 0;
        final Cursor countCursor = database.query(TABLE_CACHE, ONLY_SIZE, null, null, null, null, null);
        while (countCursor.moveToNext()) {
            cacheSize += countCursor.getLong(0);
        }
        countCursor.close();
        return cacheSize;
    }

    /**
     * Returns 0 when the file has no row, so a first updateSize adds its whole size to the total.
     */
    private long fileSize(final FileDescription fileDescription) {
        final Cursor cursor = database.query(TABLE_CACHE, ONLY_SIZE, WHERE_FILE_DESCRIPTION_IS,
                new String[]{fileDescription.serialize()}, null, null, null, "1");
        long size = 0;
        if (cursor.moveToNext()) {
            size = cursor.getLong(0);
        }
        cursor.close();
        return size;
    }

    /**
     * The size is read first because REPLACE rewrites the whole row; a file seen for the first
     * time is stored with size 0.
     */
    public void access(final FileDescription fileDescription) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_FILE_DESCRIPTION, fileDescription.serialize());
        contentValues.put(COLUMN_LAST_ACCESS_DATE, System.currentTimeMillis());
        contentValues.put(COLUMN_FILE_SIZE, fileSize(fileDescription));
        database.insertWithOnConflict(TABLE_CACHE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void updateSize(final FileDescription fileDescription, final long size) {
        final long previousSize = fileSize(fileDescription);
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_FILE_DESCRIPTION, fileDescription.serialize());
        contentValues.put(COLUMN_LAST_ACCESS_DATE, System.currentTimeMillis());
        contentValues.put(COLUMN_FILE_SIZE, size);
        database.insertWithOnConflict(TABLE_CACHE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // Adjusts by the difference: a file recorded at 1,000 and now written at 1,500 raises the
        // total by 500.
        currentCacheSize += size - previousSize;
    }

    void clearIfNeed() {
        if (currentCacheSize > MAXIMUM_SIZE) {
            final Cursor cursor = database.query(TABLE_CACHE, FILE_AND_SIZE, null, null, null, null, ORDER_BY_OLD_TO_NEW);
            final String[] where = new String[1];
            // Rows come oldest access first; each is deleted with its file until the total is at
            // or below the limit or rows run out, e.g. 5,000,000 with oldest sizes 600,000 then
            // 300,000 stops after two at 4,100,000.
            while (currentCacheSize > MAXIMUM_SIZE && cursor.moveToNext()) {
                where[INDEX_FILE_IN_FILE_AND_SIZE] = cursor.getString(INDEX_FILE_IN_FILE_AND_SIZE);
                currentCacheSize -= cursor.getLong(INDEX_SIZE_IN_FILE_AND_SIZE);
                database.delete(TABLE_CACHE, WHERE_FILE_DESCRIPTION_IS, where);
                FileManager.INSTANCE.delete(FileDescription.parse(where[INDEX_FILE_IN_FILE_AND_SIZE]));
            }
            cursor.close();
        }
    }

    void remove(final FileDescription fileDescription) {
        // The size must be read before the row is deleted, since fileSize returns 0 afterwards.
        currentCacheSize -= fileSize(fileDescription);
        database.delete(TABLE_CACHE, WHERE_FILE_DESCRIPTION_IS, new String[]{fileDescription.serialize()});
        FileManager.INSTANCE.delete(fileDescription);
    }

    int dump() {
        System.out.println("--- CacheFileManager ---");
        final Cursor cursor = database.query(TABLE_CACHE, null, null, null, null, null, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count++;
            // Indices 0, 1 and 2 follow the column order of the CREATE TABLE statement.
            System.out.println(cursor.getString(0) + " at " + cursor.getLong(1) + " size=" + cursor.getLong(2));
        }
        cursor.close();
        System.out.println("-------------------");
        return count;
    }

    boolean contains(final FileDescription fileDescription) {
        final Cursor cursor = database.query(TABLE_CACHE, null, WHERE_FILE_DESCRIPTION_IS,
                new String[]{fileDescription.serialize()}, null, null, null, "1");
        final boolean contains = cursor.moveToNext();
        cursor.close();
        return contains;
    }

    void clear() {
        // Only the rows and the running total are reset; this method deletes no files itself.
        database.delete(TABLE_CACHE, null, null);
        currentCacheSize = 0;
    }

}
