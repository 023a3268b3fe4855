/*
 * Stores the link between zones and campaign ids in its own SQLite table, each row pairing a
 * zone's row id with one campaign id string. Updates delete a zone's rows and insert its current
 * ids. Reads return ids for one zone or for the whole table. The foreign key on ZoneDao's place-id
 * column has ON DELETE CASCADE, so removing a zone drops its links when SQLite foreign keys are
 * enabled.
 */
package com.zenratec.herow.cache.zone;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.cache.DatabaseCreator;
import com.zenratec.herow.cache.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class ZoneCampaignDao implements DatabaseCreator {

    private static final String TAG = ZoneCampaignDao.class.getSimpleName();
    private static final String TABLE_NAME = "zone_campaign";

    /**
     * _id is the only key, so the schema itself does not stop the same zone and campaign pair from
     * being stored twice.
     */
    private static final String CREATE_TABLE_ZONE_CAMPAIGN =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY,"
                    + Columns.ZONE_ID.name + " INTEGER, "
                    + Columns.CAMPAIGN_ID.name + " TEXT, "
                    + " FOREIGN KEY(" + Columns.ZONE_ID.name + ")"
                    + " REFERENCES " + ZoneDao.getTableName() + "(" + ZoneDao.getColumnPlaceId() + ")"
                    + " ON DELETE CASCADE);";

    @Override
    public void createTable(SQLiteDatabase database) {
        Logger.d(TAG, "Create table zone campaign");
        database.execSQL(CREATE_TABLE_ZONE_CAMPAIGN);
    }

    /**
     * Writes one row per id in the zone's list, and none for an empty list. zoneId is stored as
     * given; the zone's hash is not used.
     */
    public void insertZoneCampaign(SQLiteDatabase database, long zoneId, Zone zone){
        for(String campaignId: zone.getCampaignIds()){
            ContentValues cv = new ContentValues();
            cv.put(Columns.ZONE_ID.name, zoneId);
            cv.put(Columns.CAMPAIGN_ID.name, campaignId);
            database.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Delete then insert, so the stored links end up equal to the zone's current ids; without the
     * delete, old links would remain and existing ids would be added again.
     */
    public void updateZoneCampaign(SQLiteDatabase database, long zoneId, Zone zone){
        removeZoneCampaign(database, zoneId);
        insertZoneCampaign(database, zoneId, zone);
    }

    public void removeZoneCampaign(SQLiteDatabase database, long zoneId){
        database.delete(TABLE_NAME, Columns.ZONE_ID + " =?", new String[]{String.valueOf(zoneId)});
    }

    /**
     * Returns the campaign id of every row, so an id linked to three zones appears three times.
     */
    public List<String> getCampaigns(SQLiteDatabase database) {
        List<String> campaigns = new ArrayList<>();
        String query = "SELECT " + Columns.CAMPAIGN_ID + " FROM " + TABLE_NAME;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            String campaignName = cursor.getString(0);
            campaigns.add(campaignName);
        }
        cursor.close();
        return campaigns;
    }

    public List<String> getCampaignsIds(SQLiteDatabase database, long zoneID) {
        List<String> campaignsId = new ArrayList<>();
        // The zone id is compared as a quoted string; the column's INTEGER affinity converts it
        // back to a number for the comparison.
        String query = "SELECT " + Columns.CAMPAIGN_ID + " FROM " + TABLE_NAME + " WHERE "+Columns.ZONE_ID+" = '" + zoneID +"'";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            campaignsId.add(id);
        }
        cursor.close();
        return campaignsId;
    }

    public static String getZoneIdName() {
        return Columns.ZONE_ID.name;
    }

    public static String getCampaignIdName() {
        return Columns.CAMPAIGN_ID.name;
    }

    public static int getCampaignIdIndex() {
        return Columns.CAMPAIGN_ID.index;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * index is each column's position in the table, counting _id as position 0.
     */
    private enum Columns implements BaseColumns {

        ZONE_ID(1, "zone_id"),
        CAMPAIGN_ID(2, "campaign_id");

        public final int index;
        public final String name;

        Columns(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public String toString() {
            return name;
        }

    }
}
