/*
 * Stores one text of filter values per pair of campaign id and filter name in a "campaigns" table,
 * on top of the generic SQLite helper it extends. addCampaign inserts a row, getCampaignById reads
 * the stored values back for a pair, update rewrites them for that pair, and the delete methods
 * drop rows by a list of ids or by end date. The table name, projection and schema statements
 * handed to the base class all come from CampaignContract.
 */
package com.zenratec.connectplace.actions.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenratec.connectplace.actions.model.Campaign;
import com.zenratec.connectplace.common.utils.dataholder.GenericHolder;

public class CampaignDatabaseHolder extends DatabaseHolder implements DatabaseContract, GenericHolder {
    private static final String TAG = CampaignDatabaseHolder.class.getSimpleName();

    // If you change the database schema, you must increment the database version.
    private static final String DATABASE_NAME = "ct-db-campaigns";
    private static final int DATABASE_VERSION = 1;

    public CampaignDatabaseHolder(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public String[] getColumns() {
        return CampaignContract.COLUMNS.toArray(new String[CampaignContract.COLUMNS.size()]);
    }

    @Override
    public void apply() {

    }

    @Override
    public void clear() {
    }

    /**
     * Inserts a new row on every call, with no check for an existing row that has the same
     * campaign id and filter name.
     */
    public void addCampaign(@NonNull Campaign campaign, @NonNull String filterName, @NonNull String value) {

        ContentValues values = buildContentValuesFromCampaign(campaign, filterName, value);
        add(values);
    }

    private ContentValues buildContentValuesFromCampaign(@NonNull Campaign campaign, @NonNull String filterName, @NonNull String filterValues) {
        ContentValues values = new ContentValues();
        values.put(CampaignContract.CampaignEntry.COLUMN_CAMPAIGN_ID, campaign.getId());
        values.put(CampaignContract.CampaignEntry.COLUMN_FILTER_NAME, filterName);
        values.put(CampaignContract.CampaignEntry.COLUMN_FILTER_VALUES, filterValues);
        values.put(CampaignContract.CampaignEntry.COLUMN_START_DATE, campaign.getStartDate());
        // An end date of 0 is stored as NULL, and a NULL end_date never satisfies "<= ?", so
        // cleanEndedCampaigns never removes such campaigns.
        if (campaign.getEndDate() == 0) {
            values.putNull(CampaignContract.CampaignEntry.COLUMN_END_DATE);
        } else {
            values.put(CampaignContract.CampaignEntry.COLUMN_END_DATE, campaign.getEndDate());
        }
        // Stamps the row with the insertion time in milliseconds since the epoch.
        values.put(CampaignContract.CampaignEntry.COLUMN_CREATED, System.currentTimeMillis() + "");
        return values;
    }

    @Nullable
    public String getCampaignById(@NonNull String campaignId, @NonNull String filterName) {
        Cursor cursor;

        String selection = CampaignContract.CampaignEntry.COLUMN_CAMPAIGN_ID + " = ? AND " + CampaignContract.CampaignEntry.COLUMN_FILTER_NAME + " = ?";
        String[] selectionArgs = {campaignId, filterName};

        SQLiteDatabase db = getReadableDatabase();
        // The projection comes from getColumns, so column positions in the cursor follow
        // CampaignContract.COLUMNS, which getFilterValues relies on.
        cursor = db.query(getTableName(), getColumns(), selection, selectionArgs, null, null, null);
        String filtersAsString = getFilterValues(cursor);

        cursor.close();
        return filtersAsString;
    }

    @Nullable
    private String getFilterValues(Cursor cursor) {
        // No matching row gives an empty string rather than null; when several rows match, only
        // the first is read.
        if (!hasCampaignAlreadySaved(cursor)) return "";
        return cursor.getString(CampaignContract.indexOfValues());
    }

    private boolean hasCampaignAlreadySaved(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            // Moves the cursor from before the first row onto the first row, so this check has a
            // side effect and must run before getString reads the row.
            cursor.moveToNext();
            return true;
        }
        return false;
    }

    public void update(@NonNull String campaignId, String filterName, String updatedFilterValues) {
        ContentValues values = new ContentValues();
        values.put(CampaignContract.CampaignEntry.COLUMN_FILTER_VALUES, updatedFilterValues);
        String selection = CampaignContract.CampaignEntry.COLUMN_CAMPAIGN_ID + " = ? AND " + CampaignContract.CampaignEntry.COLUMN_FILTER_NAME + " = ?";
        update(values, selection, new String[]{campaignId, filterName});
    }

    public void deleteCampaigns(String idsCampaignsToDelete) {
        // The argument goes into the IN list as it is, so it must already be a comma-separated
        // list of SQL values.
        String selection = CampaignContract.CampaignEntry.COLUMN_CAMPAIGN_ID + " IN (" + idsCampaignsToDelete + ")";
        getWritableDatabase().delete(getTableName(), selection, null);
    }

    public void cleanEndedCampaigns() {
        SQLiteDatabase db = getWritableDatabase();

        String whereClause = CampaignContract.CampaignEntry.COLUMN_END_DATE + " <= ?";
        // The current time in milliseconds is the cutoff, so every campaign whose end date is at
        // or before now is deleted.
        String[] whereArgs = {System.currentTimeMillis() + ""};
        db.delete(getTableName(), whereClause, whereArgs);
    }

    @Override
    public String getCreationQuery() {
        return CampaignContract.SQL_CREATE_ENTRIES;
    }

    @Override
    public String getUpgrade() {
        return CampaignContract.SQL_DELETE_ENTRIES;
    }

    @Override
    public String getTableName() {
        return CampaignContract.CampaignEntry.TABLE_NAME;
    }

    @Override
    public String getTableId() {
        return CampaignContract.CampaignEntry._ID;
    }
}
