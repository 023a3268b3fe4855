/*
 * Persists campaigns in a SQLite table and assembles each one from five child DAOs: cappings,
 * triggers, intervals, notification and in-app action. The constructor builds all five child DAOs
 * on the same CacheDbManager. createTable makes the campaign table and then each child table.
 * Inserting a campaign writes its row, then its child rows keyed by its id. Reading runs one query
 * for the campaign rows, plus one query per child DAO for each row. Deletion removes only campaign
 * rows and leaves child rows to the ON DELETE CASCADE that each child table declares.
 */
package com.zenratec.herow.cache.campaign;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.cache.DatabaseCreator;
import com.zenratec.herow.cache.model.CampaignInterval;
import com.zenratec.herow.cache.model.RawCampaign;
import com.zenratec.herow.cache.zone.ZoneCampaignDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampaignDao implements DatabaseCreator {

    private static final String TAG = CampaignDao.class.getSimpleName();

    private static final String TABLE_NAME = "campaign";

    /**
     * The primary key is the campaign's own text id, stored in the _id column, so inserting an id
     * that is already present fails for that campaign row.
     */
    private static final String CREATE_TABLE_ZONE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    Columns._ID + " TEXT PRIMARY KEY," +
                    Columns.COMPANY.name + " TEXT, " +
                    Columns.CREATED_DATE.name + " INTEGER, " +
                    Columns.MODIFIED_DATE.name + " INTEGER, " +
                    Columns.DELETED.name + " BOOLEAN, " +
                    Columns.NAME.name + " TEXT, " +
                    Columns.SIMPLE_ID.name + " TEXT, " +
                    Columns.BEGIN.name + " INTEGER, " +
                    Columns.END.name + " INTEGER, " +
                    Columns.TZ.name + " TEXT, " +
                    Columns.REALTIME_CONTENT.name + " BOOLEAN" +
                    ");";

    private final CacheDbManager cacheDbManager;

    /**
     * Holds the child DAOs in the order that createTable creates their tables.
     */
    private final List<DatabaseCreator> databaseCreators = new ArrayList<>();
    private final CampaignCappingDao campaignCappingDao;
    private final CampaignTriggerDao campaignTriggerDao;
    private final CampaignIntervalDao campaignIntervalDao;
    private final CampaignInAppActionDao campaignInAppActionDao;
    private final CampaignNotificationDao campaignNotificationDao;

    public CampaignDao(CacheDbManager cacheDbManager) {
        this.cacheDbManager = cacheDbManager;
        campaignCappingDao = new CampaignCappingDao(cacheDbManager);
        campaignTriggerDao = new CampaignTriggerDao(cacheDbManager);
        campaignIntervalDao = new CampaignIntervalDao(cacheDbManager);
        campaignInAppActionDao = new CampaignInAppActionDao(cacheDbManager);
        campaignNotificationDao = new CampaignNotificationDao(cacheDbManager);
        databaseCreators.add(campaignCappingDao);
        databaseCreators.add(campaignTriggerDao);
        databaseCreators.add(campaignIntervalDao);
        databaseCreators.add(campaignInAppActionDao);
        databaseCreators.add(campaignNotificationDao);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d(TAG, "Create table zone campaign");
        db.execSQL(CREATE_TABLE_ZONE);
        // The campaign table is created before the child tables whose foreign keys reference it.
        for (DatabaseCreator dc : databaseCreators) dc.createTable(db);
    }

    /**
     * Runs every campaign insert and child insert inside one transaction on the writable database.
     * An empty list opens and commits a transaction that writes nothing.
     */
    public void insertCampaigns(List<RawCampaign> rawCampaigns) {
        SQLiteDatabase db = cacheDbManager.getWritableDb();
        db.beginTransaction();
        for (RawCampaign rc : rawCampaigns) insertCampaign(rc);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void insertCampaign(RawCampaign rawCampaign) {
        ContentValues cv = new ContentValues();
        cv.put(Columns._ID, rawCampaign.getId());
        cv.put(Columns.COMPANY.name, rawCampaign.getCompany());
        cv.put(Columns.CREATED_DATE.name, rawCampaign.getCreatedDate());
        cv.put(Columns.MODIFIED_DATE.name, rawCampaign.getModifiedDate());
        cv.put(Columns.DELETED.name, rawCampaign.isDeleted());
        cv.put(Columns.NAME.name, rawCampaign.getName());
        cv.put(Columns.SIMPLE_ID.name, rawCampaign.getSimpleId());
        cv.put(Columns.BEGIN.name, rawCampaign.getBegin());
        cv.put(Columns.END.name, rawCampaign.getEnd());
        cv.put(Columns.TZ.name, rawCampaign.getTz());
        cv.put(Columns.REALTIME_CONTENT.name, rawCampaign.isRealTimeContent());

        cacheDbManager.getWritableDb().insert(TABLE_NAME, null, cv);

        // Child rows are written after the campaign row and carry its id as their campaign_id.
        // getCappings, getTriggers and getIntervals are iterated directly, so none of them may
        // return null.
        for (Map.Entry<String, Integer> capping : rawCampaign.getCappings().entrySet()) {
            campaignCappingDao.insertCampaignCapping(rawCampaign.getId(), capping);
        }
        for (Map.Entry<String, Integer> trigger : rawCampaign.getTriggers().entrySet()) {
            campaignTriggerDao.insertCampaignTrigger(rawCampaign.getId(), trigger);
        }
        for (CampaignInterval interval : rawCampaign.getIntervals()) {
            campaignIntervalDao.insertCampaignInterval(rawCampaign.getId(), interval);
        }
        // Notification and in-app action are optional; a null one writes no row.
        if (rawCampaign.getNotification() != null) {
            campaignNotificationDao.insertCampaignNotification(rawCampaign.getId(), rawCampaign.getNotification());
        }
        if (rawCampaign.getInAppAction() != null) {
            campaignInAppActionDao.insertCampaignInAppAction(rawCampaign.getId(), rawCampaign.getInAppAction());
        }
    }

    public List<RawCampaign> getCampaigns() {
        List<RawCampaign> campaigns = new ArrayList<>();

        // Column 0 is _id, which holds the campaign id; it is passed to each child DAO to fetch
        // that campaign's cappings, triggers, intervals, notification and in-app action.
        Cursor cursor = cacheDbManager.getReadableDb().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + Columns._ID + " ASC", null);
        while (cursor.moveToNext()) {
            // Dates, begin and end are epoch milliseconds, read back with getLong. Booleans are
            // stored as 0 or 1 and mapped back with > 0.
            RawCampaign rawCampaign = new RawCampaign(
                    cursor.getString(0),
                    cursor.getString(Columns.COMPANY.index),
                    cursor.getLong(Columns.CREATED_DATE.index),
                    cursor.getLong(Columns.MODIFIED_DATE.index),
                    cursor.getInt(Columns.DELETED.index) > 0,
                    cursor.getString(Columns.SIMPLE_ID.index),
                    cursor.getString(Columns.NAME.index),
                    cursor.getLong(Columns.BEGIN.index),
                    cursor.getLong(Columns.END.index),
                    campaignCappingDao.getCappingsWithCampaignId(cursor.getString(0)),
                    campaignTriggerDao.getTriggersWithCampaignId(cursor.getString(0)),
                    campaignIntervalDao.getCampaignIntervalsWithCampaignId(cursor.getString(0)),
                    campaignNotificationDao.getCampaignNotification(cursor.getString(0)),
                    campaignInAppActionDao.getCampaignInAppAction(cursor.getString(0)),
                    cursor.getString(Columns.TZ.index),
                    cursor.getInt(Columns.REALTIME_CONTENT.index) > 0
            );

            campaigns.add(rawCampaign);
        }

        cursor.close();

        return campaigns;
    }

    /**
     * Runs one query per requested id, so results follow the order of campaignIds. An id with no
     * row is skipped, and a repeated id is returned twice. A null id becomes the text "null"
     * through String.valueOf.
     */
    public List<RawCampaign> getCampaigns(List<String> campaignIds) {
        List<RawCampaign> campaigns = new ArrayList<>();

        SQLiteDatabase db = cacheDbManager.getReadableDb();

        for (String campaignId : campaignIds) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Columns._ID + " = ?", new String[]{String.valueOf(campaignId)});
            while (cursor.moveToNext()) {
                RawCampaign rawCampaign = new RawCampaign(
                        cursor.getString(0),
                        cursor.getString(Columns.COMPANY.index),
                        cursor.getLong(Columns.CREATED_DATE.index),
                        cursor.getLong(Columns.MODIFIED_DATE.index),
                        cursor.getInt(Columns.DELETED.index) > 0,
                        cursor.getString(Columns.SIMPLE_ID.index),
                        cursor.getString(Columns.NAME.index),
                        cursor.getLong(Columns.BEGIN.index),
                        cursor.getLong(Columns.END.index),
                        campaignCappingDao.getCappingsWithCampaignId(campaignId),
                        campaignTriggerDao.getTriggersWithCampaignId(campaignId),
                        campaignIntervalDao.getCampaignIntervalsWithCampaignId(campaignId),
                        campaignNotificationDao.getCampaignNotification(campaignId),
                        campaignInAppActionDao.getCampaignInAppAction(campaignId),
                        cursor.getString(Columns.TZ.index),
                        cursor.getInt(Columns.REALTIME_CONTENT.index) > 0
                );

                campaigns.add(rawCampaign);
            }
            cursor.close();
        }

        return campaigns;
    }

    /**
     * Deletes the listed campaigns before reinserting them, so the new rows do not collide with
     * the existing text primary keys.
     */
    public void updateCampaigns(List<RawCampaign> rawCampaigns) {
        removeCampaigns(rawCampaigns);
        insertCampaigns(rawCampaigns);
    }

    /**
     * Deletes each campaign by id inside one transaction. Their child rows are removed only
     * through the foreign key cascade.
     */
    public void removeCampaigns(List<RawCampaign> rawCampaigns) {
        SQLiteDatabase db = cacheDbManager.getWritableDb();
        db.beginTransaction();
        for (RawCampaign rc : rawCampaigns) removeCampaign(rc.getId());
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void removeCampaign(String campaignId) {
        // An id with no matching row deletes nothing.
        cacheDbManager.getWritableDb().delete(TABLE_NAME, Columns._ID + " =?", new String[]{campaignId});
    }

    /**
     * An empty list deletes nothing. Each id is quoted with sqlEscapeString before being put in
     * the SQL. For ids ["a", "b"] the subquery ends with WHERE <campaign id column> = 'a' OR
     * <campaign id column> = 'b'.
     */
    public void removeOrphansCampaign(List<String> liveCampaignsId) {
        if (liveCampaignsId.size() > 0) {
            SQLiteDatabase db = cacheDbManager.getWritableDb();
            // Deletes every campaign whose id is absent from the zone-campaign rows that match the
            // given ids. A campaign therefore survives only if it is listed and also linked in
            // that table. With ids ["a", "b"] and only "a" present there, "b" and any unlisted
            // campaign such as "c" are deleted.
            String deleteCampaignQuery = "DELETE FROM " + TABLE_NAME + " WHERE " + Columns._ID + " NOT IN ("
                    + "SELECT " + ZoneCampaignDao.getCampaignIdName()
                    + " FROM " + ZoneCampaignDao.getTableName()
                    + " WHERE " + ZoneCampaignDao.getCampaignIdName() + "=";
            // Appends every id except the last one, each followed by OR. The last id then closes
            // the subquery's parenthesis, so a single id gives one comparison with no OR.
            for (int i = 0; i < liveCampaignsId.size() - 1; i++) {
                deleteCampaignQuery += DatabaseUtils.sqlEscapeString(String.valueOf(liveCampaignsId.get(i))) + " OR " + ZoneCampaignDao.getCampaignIdName() + "=";
            }
            deleteCampaignQuery += DatabaseUtils.sqlEscapeString(String.valueOf(liveCampaignsId.get(liveCampaignsId.size() - 1))) + ")";
            db.execSQL(deleteCampaignQuery);
        }
    }

    /**
     * Removes all campaign rows. Child rows go only through their foreign key cascade.
     */
    public void cleanTable() {
        cacheDbManager.getWritableDb().delete(CampaignDao.TABLE_NAME, null, null);
    }

    /**
     * Indices are positions in SELECT * results. Position 0 is the _id column from BaseColumns, so
     * the first named column is 1.
     */
    private enum Columns implements BaseColumns {
        COMPANY(1, "company"),
        CREATED_DATE(2, "createdDate"),
        MODIFIED_DATE(3, "modifiedDate"),
        DELETED(4, "deleted"),
        NAME(5, "name"),
        SIMPLE_ID(6, "simpleId"),
        BEGIN(7, "begin"),
        END(8, "end"),
        TZ(9, "tz"),
        REALTIME_CONTENT(10, "realTimeContent");

        public final String name;
        public final int index;

        Columns(int index, String name) {
            this.name = name;
            this.index = index;
        }

        /**
         * Returning the column name lets a constant be concatenated straight into SQL.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Child tables call this and getTableName to build their foreign key to the campaign id.
     */
    public static String getCampaignIdName() {
        return Columns._ID;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }
}
