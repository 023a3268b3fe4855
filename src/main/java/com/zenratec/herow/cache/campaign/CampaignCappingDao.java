/*
 * Stores campaign cappings as name and integer value rows, each tied to a campaign id, in their
 * own SQLite table. The campaign DAO creates this table and calls insertCampaignCapping once per
 * map entry while inserting a campaign. It reads them back per campaign with
 * getCappingsWithCampaignId. Reads use SELECT * with fixed positional indices from the Columns
 * enum, so those indices must follow the column order of the CREATE statement.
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

public class CampaignCappingDao implements DatabaseCreator {

    private static final String TAG = CampaignCappingDao.class.getSimpleName();

    private static final String TABLE_NAME = "campaign_capping";

    /**
     * Each row declares a foreign key to the campaign table with ON DELETE CASCADE. The cascade
     * takes effect only when SQLite foreign key enforcement is on for the connection.
     */
    private static final String CREATE_TABLE_CAMPAIGN_CAPPING =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    Columns._ID + " INTEGER PRIMARY KEY," +
                    Columns.NAME.name + " TEXT, " +
                    Columns.VALUE.name + " TEXT, " +
                    Columns.CAMPAIGN_ID.name + " TEXT, " +
                    "FOREIGN KEY(" + Columns.CAMPAIGN_ID.name + ") REFERENCES " + CampaignDao.getTableName() + "(" + CampaignDao.getCampaignIdName() + ") ON DELETE CASCADE" +
                    ");";

    private final CacheDbManager cacheDbManager;

    public CampaignCappingDao(CacheDbManager cacheDbManager) {
        this.cacheDbManager = cacheDbManager;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d(TAG, "Create table campaign capping");
        db.execSQL(CREATE_TABLE_CAMPAIGN_CAPPING);
    }

    public void insertCampaignCapping(String campaignId, Map.Entry<String, Integer> zoneCapping) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.NAME.name, zoneCapping.getKey());
        cv.put(Columns.VALUE.name, zoneCapping.getValue());
        cv.put(Columns.CAMPAIGN_ID.name, campaignId);

        cacheDbManager.getWritableDb().insert(TABLE_NAME, null, cv);
    }

    public Map<String, Integer> getCampaignCappings() {
        Map<String, Integer> campaignCappings = new HashMap<>();

        // Rows come in _id order and go into a HashMap keyed by name. When two campaigns share a
        // capping name, the value from the later-inserted row wins.
        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + Columns._ID + " ASC", null);
        while (cursor.moveToNext()) {
            campaignCappings.put(cursor.getString(Columns.NAME.index), cursor.getInt(Columns.VALUE.index));
        }

        cursor.close();

        return campaignCappings;
    }

    public Map<String, Integer> getCappingsWithCampaignId(String campaignId) {
        Map<String, Integer> campaignCappings = new HashMap<>();

        // Columns.CAMPAIGN_ID is concatenated as its column name through toString. An unknown
        // campaign id gives an empty map.
        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Columns.CAMPAIGN_ID + " = ? ORDER BY " + Columns._ID + " ASC", new String[]{String.valueOf(campaignId)});
        while (cursor.moveToNext()) {
            campaignCappings.put(cursor.getString(Columns.NAME.index), cursor.getInt(Columns.VALUE.index));
        }

        cursor.close();

        return campaignCappings;
    }

    public void cleanTable() {
        cacheDbManager.getWritableDb().delete(CampaignCappingDao.TABLE_NAME, null, null);
    }

    /**
     * Indices start at 1 because column 0 is the _id inherited from BaseColumns.
     */
    private enum Columns implements BaseColumns {
        NAME(1, "name"),
        VALUE(2, "value"),
        CAMPAIGN_ID(3, "campaign_id");

        public final String name;
        public final int index;

        Columns(int index, String name) {
            this.name = name;
            this.index = index;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
