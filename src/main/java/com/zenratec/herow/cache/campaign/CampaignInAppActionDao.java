/*
 * Stores a campaign's in-app action (title, description, text-to-speech text, image and tag) in
 * its own SQLite table, as a row linked to the campaign id. The campaign DAO creates the table. It
 * inserts an action only when the campaign has one, and fetches it back by campaign id while
 * building each campaign. Reads use SELECT * with positional indices from the Columns enum, which
 * must match the column order of the CREATE statement.
 */
package com.zenratec.herow.cache.campaign;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.cache.DatabaseCreator;
import com.zenratec.herow.cache.model.CampaignInAppAction;

import java.util.ArrayList;
import java.util.List;

public class CampaignInAppActionDao implements DatabaseCreator {

    private static final String TAG = CampaignInAppActionDao.class.getSimpleName();

    private static final String TABLE_NAME = "campaign_inapp_action";

    /**
     * The foreign key to the campaign id uses ON DELETE CASCADE. Rows go away with their campaign
     * only when SQLite foreign key enforcement is on for the connection.
     */
    private static final String CREATE_TABLE_CAMPAIGN_IN_APP_ACTION =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    Columns._ID + " INTEGER PRIMARY KEY," +
                    Columns.TITLE.name + " TEXT, " +
                    Columns.DESCRIPTION.name + " TEXT, " +
                    Columns.TEXT_TO_SPEECH.name + " TEXT, " +
                    Columns.IMAGE.name + " TEXT, " +
                    Columns.TAG.name + " TEXT, " +
                    Columns.CAMPAIGN_ID.name + " TEXT, " +
                    "FOREIGN KEY(" + Columns.CAMPAIGN_ID.name + ") REFERENCES " + CampaignDao.getTableName() + "(" + CampaignDao.getCampaignIdName() + ") ON DELETE CASCADE" +
                    ");";

    private final CacheDbManager cacheDbManager;

    public CampaignInAppActionDao(CacheDbManager cacheDbManager) {
        this.cacheDbManager = cacheDbManager;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d(TAG, "Create table campaign in-app action");
        db.execSQL(CREATE_TABLE_CAMPAIGN_IN_APP_ACTION);
    }

    /**
     * Each call adds a new row with an auto-assigned _id. Nothing here stops a second row being
     * added for the same campaign.
     */
    public void insertCampaignInAppAction(String campaignId, CampaignInAppAction campaignInAppAction) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.TITLE.name, campaignInAppAction.getTitle());
        cv.put(Columns.DESCRIPTION.name, campaignInAppAction.getDescription());
        cv.put(Columns.TEXT_TO_SPEECH.name, campaignInAppAction.getTextToSpeech());
        cv.put(Columns.IMAGE.name, campaignInAppAction.getImage());
        cv.put(Columns.TAG.name, campaignInAppAction.getTag());
        cv.put(Columns.CAMPAIGN_ID.name, campaignId);

        cacheDbManager.getWritableDb().insert(TABLE_NAME, null, cv);
    }

    /**
     * Returns the actions of all campaigns in _id order. The campaign id column is not read, so
     * the result cannot be grouped by campaign.
     */
    public List<CampaignInAppAction> getCampaignInAppActions() {
        List<CampaignInAppAction> campaignInAppActions = new ArrayList<>();

        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + Columns._ID + " ASC", null);
        while (cursor.moveToNext()) {
            campaignInAppActions.add(new CampaignInAppAction(
                    cursor.getString(Columns.TITLE.index),
                    cursor.getString(Columns.DESCRIPTION.index),
                    cursor.getString(Columns.TEXT_TO_SPEECH.index),
                    cursor.getString(Columns.IMAGE.index),
                    cursor.getString(Columns.TAG.index)
            ));
        }

        cursor.close();

        return campaignInAppActions;
    }

    public CampaignInAppAction getCampaignInAppAction(String campaignId) {
        CampaignInAppAction campaignInAppAction = null;

        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Columns.CAMPAIGN_ID + " = ? ORDER BY " + Columns._ID + " ASC", new String[]{String.valueOf(campaignId)});
        // Each matching row replaces the previous one, so when there are several rows the one with
        // the highest _id is returned. When there is none, the result stays null.
        while (cursor.moveToNext()) {
            campaignInAppAction = new CampaignInAppAction(
                    cursor.getString(Columns.TITLE.index),
                    cursor.getString(Columns.DESCRIPTION.index),
                    cursor.getString(Columns.TEXT_TO_SPEECH.index),
                    cursor.getString(Columns.IMAGE.index),
                    cursor.getString(Columns.TAG.index)
            );
        }

        cursor.close();

        return campaignInAppAction;
    }

    public void cleanTable() {
        cacheDbManager.getWritableDb().delete(CampaignInAppActionDao.TABLE_NAME, null, null);
    }

    /**
     * Indices start at 1 because 0 is the inherited _id. toString returns the column name, so
     * CAMPAIGN_ID can be concatenated into the WHERE clause.
     */
    private enum Columns implements BaseColumns {
        TITLE(1, "title"),
        DESCRIPTION(2, "description"),
        TEXT_TO_SPEECH(3, "text_to_speech"),
        IMAGE(4, "image"),
        TAG(5, "tag"),
        CAMPAIGN_ID(6, "campaign_id");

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
