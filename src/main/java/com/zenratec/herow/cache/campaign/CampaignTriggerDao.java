/*
 * Stores campaign triggers as name and integer value rows in the campaign_trigger SQLite table,
 * one row for each inserted map entry. Each row is tied to a campaign by campaign_id, which is
 * declared as a foreign key to the campaign table with cascading delete. createTable must run
 * first. The reads rebuild name-to-value maps from the Columns positions, which follow the column
 * order of the CREATE statement.
 */
package com.zenratec.herow.cache.campaign;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.cache.DatabaseCreator;

import java.util.HashMap;
import java.util.Map;

public class CampaignTriggerDao implements DatabaseCreator {

    private static final String TAG = CampaignTriggerDao.class.getSimpleName();
    private static final String TABLE_NAME = "campaign_trigger";

    private final CacheDbManager cacheDbManager;

    public CampaignTriggerDao(CacheDbManager cacheDbManager) {
        this.cacheDbManager = cacheDbManager;
    }

    /**
     * Under SELECT * the positions are _ID 0, name 1, value 2 and campaign_id 3, matching Columns.
     */
    private static final String CREATE_TABLE_CAMPAIGN_TRIGGER = "CREATE TABLE IF NOT EXISTS" + " " + TABLE_NAME + " " + "(" +
            BaseColumns._ID + " INTEGER PRIMARY KEY" + ","
            + Columns.NAME.name + " TEXT, "
            + Columns.VALUE.name + " INTEGER, "
            + Columns.CAMPAIGN_ID.name + " TEXT, "
            + "FOREIGN KEY(" + Columns.CAMPAIGN_ID.name + ") REFERENCES " + CampaignDao.getTableName() + "(" + CampaignDao.getCampaignIdName() + ") ON DELETE CASCADE"
            + ");";

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d(TAG, "Create table campaign trigger");
        db.execSQL(CREATE_TABLE_CAMPAIGN_TRIGGER);
    }

    /**
     * One call stores one entry, so storing a whole trigger map takes one call per entry.
     * Repeating a call adds a duplicate row.
     */
    public void insertCampaignTrigger(String campaignId, Map.Entry<String, Integer> campaignTrigger) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.NAME.name, campaignTrigger.getKey());
        cv.put(Columns.VALUE.name, campaignTrigger.getValue());
        cv.put(Columns.CAMPAIGN_ID.name, campaignId);

        cacheDbManager.getWritableDb().insert(TABLE_NAME, null, cv);
    }

    /**
     * Merges the rows of every campaign into one map keyed by trigger name. Rows are read in
     * ascending _ID and put overwrites, so the newest row wins: dwellTime 5 at _ID 1 and dwellTime
     * 10 at _ID 2 give dwellTime 10.
     */
    public Map<String, Integer> getCampaignTriggers() {
        Map<String, Integer> cappings = new HashMap<>();
        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + BaseColumns._ID + " ASC", null);
        while (cursor.moveToNext()) {
            cappings.put(cursor.getString(Columns.NAME.index), cursor.getInt(Columns.VALUE.index));
        }
        cursor.close();
        return cappings;
    }

    /**
     * Does the same merge for a single campaign and returns an empty map when no row matches.
     * Columns.CAMPAIGN_ID prints as campaign_id through toString.
     */
    public Map<String, Integer> getTriggersWithCampaignId(String campaignId) {
        Map<String, Integer> cappings = new HashMap<>();
        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Columns.CAMPAIGN_ID + " = ?" + " ORDER BY " + BaseColumns._ID + " ASC",
                new String[]{String.valueOf(campaignId)});
        while (cursor.moveToNext()) {
            cappings.put(cursor.getString(Columns.NAME.index), cursor.getInt(Columns.VALUE.index));
        }
        cursor.close();
        return cappings;
    }

    public void cleanTable() {
        cacheDbManager.getWritableDb().delete(TABLE_NAME, null, null);
    }

    /**
     * index is the position in a SELECT * row; name is the SQL column name and is also what
     * toString returns.
     */
    private enum Columns implements BaseColumns {
        NAME(1, "name"),
        VALUE(2, "value"),
        CAMPAIGN_ID(3, "campaign_id");

        public final int index;
        public final String name;

        Columns(int index, String name) {
            this.index = index;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
