/*
 * Names the log table and its columns for the log table creator; the id column reuses
 * BaseColumns._ID.
 */
package com.zenratec.herow.db.logs;

import android.provider.BaseColumns;

public class LogsTable implements BaseColumns {
    public static final String TABLE_NAME = "herow_logs";
    public static final String COLUMN_ID = _ID;
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_JSON_LOG = "json_log";
}
