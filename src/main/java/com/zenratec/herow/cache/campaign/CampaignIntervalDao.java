/*
 * Stores campaign time intervals in their own SQLite table, as start and end integer rows linked
 * to a campaign id. The campaign DAO creates the table and adds one row per interval while
 * inserting a campaign. It reads the intervals back by campaign id when building that campaign.
 * Reads use SELECT * with positional indices, so the Columns indices must follow the column order
 * of the CREATE statement.
 */
package com.zenratec.herow.cache.campaign;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.cache.DatabaseCreator;
import com.zenratec.herow.cache.model.CampaignInterval;

import java.util.ArrayList;
import java.util.List;

public class CampaignIntervalDao implements DatabaseCreator {

    private static final String TAG = CampaignIntervalDao.class.getSimpleName();

    private static final String TABLE_NAME = "campaign_interval";

    /**
     * The foreign key uses ON DELETE CASCADE, which removes a campaign's intervals with it only
     * when SQLite foreign key enforcement is on.
     */
    private static final String CREATE_TABLE_CAMPAIGN_INTERVAL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    Columns._ID + " INTEGER PRIMARY KEY," +
                    Columns.START.name + " INTEGER, " +
                    Columns.END.name + " INTEGER, " +
                    Columns.CAMPAIGN_ID.name + " TEXT, " +
                    "FOREIGN KEY(" + Columns.CAMPAIGN_ID.name + ") REFERENCES " + CampaignDao.getTableName() + "(" + CampaignDao.getCampaignIdName() + ") ON DELETE CASCADE" +
                    ");";

    private final CacheDbManager cacheDbManager;

    public CampaignIntervalDao(CacheDbManager cacheDbManager) {
        this.cacheDbManager = cacheDbManager;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d(TAG, "Create table campaign interval");
        db.execSQL(CREATE_TABLE_CAMPAIGN_INTERVAL);
    }

    public void insertCampaignInterval(String campaignId, CampaignInterval campaignInterval) {
        ContentValues cv = new ContentValues();
        // Start and end go into INTEGER columns and are read back with getLong.
        cv.put(Columns.START.name, campaignInterval.getStart());
        cv.put(Columns.END.name, campaignInterval.getEnd());
        cv.put(Columns.CAMPAIGN_ID.name, campaignId);

        cacheDbManager.getWritableDb().insert(TABLE_NAME, null, cv);
    }

    public List<CampaignInterval> getCampaignIntervals() {
        List<CampaignInterval> campaignIntervals = new ArrayList<>();

        // Returns every interval of every campaign in _id order, without the campaign id.
        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + Columns._ID + " ASC", null);
        while (cursor.moveToNext()) {
            campaignIntervals.add(new CampaignInterval(
                    cursor.getLong(Columns.START.index),
                    cursor.getLong(Columns.END.index)
            ));
        }

        cursor.close();

        return campaignIntervals;
    }

    public List<CampaignInterval> getCampaignIntervalsWithCampaignId(String campaignId) {
        List<CampaignInterval> campaignIntervals = new ArrayList<>();

        // Intervals come back in insertion order through the ascending _id. An unknown campaign id
        // gives an empty list.
        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Columns.CAMPAIGN_ID + " = ? ORDER BY " + Columns._ID + " ASC", new String[]{String.valueOf(campaignId)});
        while (cursor.moveToNext()) {
            campaignIntervals.add(new CampaignInterval(
                    cursor.getLong(Columns.START.index),
                    cursor.getLong(Columns.END.index)
            ));
        }

        cursor.close();

        return campaignIntervals;
    }

    public void cleanTable() {
        cacheDbManager.getWritableDb().delete(CampaignIntervalDao.TABLE_NAME, null, null);
    }

    /**
     * Index 0 is the inherited _id, so START is 1. toString gives the column name for use in SQL.
     */
    private enum Columns implements BaseColumns {
        START(1, "start"),
        END(2, "end"),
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
