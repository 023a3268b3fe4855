/*
 * Defines the SQLite schema for stored campaign filters: the table and column names, the CREATE
 * and DROP statements, and an ordered column list that queries use as their projection. Because
 * COLUMNS fixes the order of columns in a cursor, indexOfValues can turn a column name into a
 * cursor index.
 */
package com.zenratec.connectplace.actions.db;

import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class CampaignContract {
    /**
     * The order of these adds sets the projection order used by getColumns, so reordering them
     * changes the cursor index that indexOfValues returns.
     */
    public static  List<String> COLUMNS = new ArrayList<>();

    static {
        COLUMNS.add(CampaignEntry.COLUMN_CAMPAIGN_ID);
        COLUMNS.add(CampaignEntry.COLUMN_FILTER_NAME);
        COLUMNS.add(CampaignEntry.COLUMN_FILTER_VALUES);
        COLUMNS.add(CampaignEntry.COLUMN_START_DATE);
        COLUMNS.add(CampaignEntry.COLUMN_END_DATE);
        COLUMNS.add(CampaignEntry.COLUMN_CREATED);
    }

    private CampaignContract() {

    }

    public static int indexOfValues(){
        // With the current order, filter_values is the third entry, so this returns 2.
        return COLUMNS.indexOf(CampaignEntry.COLUMN_FILTER_VALUES);
    }

    /* Inner class that defines the table contents */
    public static class CampaignEntry implements BaseColumns {
        public static final String TABLE_NAME = "campaigns";
        public static final String COLUMN_CAMPAIGN_ID = "campaign_id";
        public static final String COLUMN_FILTER_NAME = "filter_name";
        public static final String COLUMN_FILTER_VALUES = "filter_values";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_END_DATE = "end_date";
        public static final String COLUMN_CREATED = "created";
    }

    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS "
            + CampaignEntry.TABLE_NAME + " ("
            + CampaignEntry._ID + " INTEGER PRIMARY KEY, "
            + CampaignEntry.COLUMN_CAMPAIGN_ID + " TEXT,"
            + CampaignEntry.COLUMN_FILTER_NAME + " TEXT,"
            + CampaignEntry.COLUMN_FILTER_VALUES + " TEXT,"
            + CampaignEntry.COLUMN_START_DATE + " INTEGER,"
            + CampaignEntry.COLUMN_END_DATE + " INTEGER," + CampaignEntry.COLUMN_CREATED + " INTEGER)";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CampaignEntry.TABLE_NAME;

}
