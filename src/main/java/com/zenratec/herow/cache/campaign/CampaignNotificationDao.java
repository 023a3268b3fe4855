/*
 * Keeps the notification content of campaigns in the campaign_notification SQLite table and reads
 * it back as CampaignNotification objects. createTable must have run on the database before the
 * insert, read or clean calls, which all go through the shared CacheDbManager connection. Each row
 * is tied to a campaign by campaign_id, which is declared as a foreign key to the campaign table
 * with cascading delete. Reads depend on the Columns positions matching the column order of the
 * CREATE statement.
 */
package com.zenratec.herow.cache.campaign;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.cache.DatabaseCreator;
import com.zenratec.herow.cache.model.CampaignNotification;

import java.util.ArrayList;
import java.util.List;

public class CampaignNotificationDao implements DatabaseCreator {

    private static final String TAG = CampaignNotificationDao.class.getSimpleName();
    private static final String TABLE_NAME = "campaign_notification";

    private final CacheDbManager cacheDbManager;

    public CampaignNotificationDao(CacheDbManager cacheDbManager) {
        this.cacheDbManager = cacheDbManager;
    }

    /**
     * Column order here fixes the positions that SELECT * returns: _ID is 0, then title 1 through
     * campaign_id 7, which are the Columns indexes. Adding or moving a column means updating those
     * indexes too.
     */
    private static final String CREATE_TABLE_CAMPAIGN_NOTIFICATION = "CREATE TABLE IF NOT EXISTS" + " " + TABLE_NAME + " " + "(" +
            BaseColumns._ID + " INTEGER PRIMARY KEY" + ","
            + Columns.TITLE.name + " TEXT, "
            + Columns.DESCRIPTION.name + " TEXT, "
            + Columns.TEXT_TO_SPEECH.name + " TEXT, "
            + Columns.IMAGE.name + " TEXT, "
            + Columns.THUMBNAIL.name + " TEXT, "
            + Columns.URI.name + " TEXT, "
            + Columns.CAMPAIGN_ID.name + " TEXT, "
            + "FOREIGN KEY(" + Columns.CAMPAIGN_ID.name + ") REFERENCES " + CampaignDao.getTableName() + "(" + CampaignDao.getCampaignIdName() + ") ON DELETE CASCADE"
            + ");";

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d(TAG, "Create table campaign notification");
        db.execSQL(CREATE_TABLE_CAMPAIGN_NOTIFICATION);
    }

    /**
     * Each call adds a new row with a fresh _ID, and nothing prevents several rows for one
     * campaign. A null getter result is stored as NULL. The row id returned by insert is
     * discarded.
     */
    public void insertCampaignNotification(String campaignId, CampaignNotification campaignNotification) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.TITLE.name, campaignNotification.getTitle());
        cv.put(Columns.DESCRIPTION.name, campaignNotification.getDescription());
        cv.put(Columns.TEXT_TO_SPEECH.name, campaignNotification.getTextToSpeech());
        cv.put(Columns.IMAGE.name, campaignNotification.getImage());
        cv.put(Columns.THUMBNAIL.name, campaignNotification.getThumbnail());
        cv.put(Columns.URI.name, campaignNotification.getUri());
        cv.put(Columns.CAMPAIGN_ID.name, campaignId);

        cacheDbManager.getWritableDb().insert(TABLE_NAME, null, cv);
    }

    /**
     * Returns every stored notification, lowest _ID first, for all campaigns; an empty table gives
     * an empty list. The campaign id is not read back into the objects.
     */
    public List<CampaignNotification> getCampaignNotifications() {
        List<CampaignNotification> list = new ArrayList<>();
        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + BaseColumns._ID + " ASC", null);
        while (cursor.moveToNext()) {
            list.add(new CampaignNotification(cursor.getString(Columns.TITLE.index),
                    cursor.getString(Columns.DESCRIPTION.index),
                    cursor.getString(Columns.TEXT_TO_SPEECH.index),
                    cursor.getString(Columns.IMAGE.index),
                    cursor.getString(Columns.THUMBNAIL.index),
                    cursor.getString(Columns.URI.index)));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no row matches. If rows with _ID 3 and 5 belong to the same campaign, both
     * are built and the one from row 5 is kept.
     */
    public CampaignNotification getCampaignNotification(String campaignId) {
        CampaignNotification campaignNotification = null;
        // Columns.CAMPAIGN_ID becomes campaign_id in the SQL through its toString. The id is bound
        // as a parameter, and String.valueOf turns a null id into the text null.
        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Columns.CAMPAIGN_ID + " = ?" + " ORDER BY " + BaseColumns._ID + " ASC",
                new String[]{String.valueOf(campaignId)});
        // the last matching row wins
        while (cursor.moveToNext()) {
            campaignNotification = new CampaignNotification(cursor.getString(Columns.TITLE.index),
                    cursor.getString(Columns.DESCRIPTION.index),
                    cursor.getString(Columns.TEXT_TO_SPEECH.index),
                    cursor.getString(Columns.IMAGE.index),
                    cursor.getString(Columns.THUMBNAIL.index),
                    cursor.getString(Columns.URI.index));
        }
        cursor.close();
        return campaignNotification;
    }

    /**
     * Removes every row but keeps the table, so createTable does not need to run again.
     */
    public void cleanTable() {
        cacheDbManager.getWritableDb().delete(TABLE_NAME, null, null);
    }

    /**
     * index is the column's position in a SELECT * row and name is its SQL column name; toString
     * returns name, so a constant can be concatenated straight into SQL.
     */
    private enum Columns implements BaseColumns {
        TITLE(1, "title"),
        DESCRIPTION(2, "description"),
        TEXT_TO_SPEECH(3, "text_to_speech"),
        IMAGE(4, "image"),
        THUMBNAIL(5, "thumbnail"),
        URI(6, "uri"),
        CAMPAIGN_ID(7, "campaign_id");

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
