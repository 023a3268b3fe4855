/*
 * Stores JSON log entries, each with an id and a date, in the herow_logs table. It hands out
 * cursors over them, counts them and deletes them by id. isDatabaseFilled compares the count with
 * a cap of 3000. removeOldUnnecessaryLogs deletes up to 100 of the oldest rows whose JSON contains
 * a deletable sub-type name. Database exceptions are caught and logged, and the method returns
 * null, 0 or false instead of throwing.
 */
package com.zenratec.herow.analytics.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.db.HerowDbManager;
import com.zenratec.util.Log;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class LogsDao {

    private static final String DATE_DESC = "date DESC";
    private static final String WHERE_IDS_IN = "_id IN (";
    // Order of these columns must stay in step with the three *_POSITION constants below.
    private static final String[] COLUMNS = new String[]{"_id", "date", "json_log"};

    public static final int ID_LOG_POSITION = 0;
    public static final int DATE_LOG_POSITION = 1;
    public static final int JSON_LOG_POSITION = 2;
    private static final int DATABASE_VERSION = 1;
    private static final int NB_OLD_LOGS_TO_REMOVE = 100;
    private static final int MAX_ACCEPTABLE_LOGS_IN_DB = 3000;
    private static final String TAG = LogsDao.class.getSimpleName();
    private final HerowDbManager herowDbManager;


    public LogsDao(Context context) {
        this.herowDbManager = new HerowDbManager(context);
    }

    public LogsDao(HerowDbManager dbManager) {
        this.herowDbManager = dbManager;
    }

    public void addLog(ContentValues values) {
        herowDbManager.getWritableDb().insert("herow_logs", null, values);
    }

    public Cursor findAllLogs() {
        try {
            SQLiteDatabase db = herowDbManager.getWritableDb();
            // Rows come back in no set order; the caller owns the cursor and must close it, and
            // gets null if the query throws.
            return db.query("herow_logs", COLUMNS, null, null, null, null, null);
        } catch (Exception e) {
            Log.e(TAG, e, "can't open readable db");
        }

        return null;
    }

    public Cursor findLogs(int limit) {
        try {
            SQLiteDatabase db = herowDbManager.getReadableDb();
            // Newest first by date, at most limit rows; the limit is passed as text, as query
            // expects.
            return db.query("herow_logs", COLUMNS, null, null, null, null, DATE_DESC, String.valueOf(limit));
        } catch (Exception e) {
            Log.e(TAG, e, "can't open readable db");
        }

        return null;
    }

    public int getNbLogs() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = herowDbManager.getReadableDb();
            // Counts by fetching every _id and taking the cursor's row count; the finally block
            // closes the cursor on every path.
            cursor = db.query("herow_logs", new String[]{"_id"}, null, null, null, null, null);
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            Log.e(TAG, e, "can't open readable db");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    // ids must be a comma-separated list of ids, placed as is into the clause, so "3,7,9" gives
    // "_id IN (3,7,9)". It returns true even when no row matched.
    public boolean deleteLogs(String ids) {
        try {
            SQLiteDatabase db = herowDbManager.getWritableDb();
            db.delete("herow_logs", WHERE_IDS_IN + ids + ")", null);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e, "can't open writable db");
        }

        return false;
    }

    public boolean isDatabaseFilled() {
        // True at 3000 logs or more.
        return getNbLogs() >= MAX_ACCEPTABLE_LOGS_IN_DB;
    }

    public boolean removeOldUnnecessaryLogs() {
        try {
            List<HerowLogData.SUB_TYPE> deletableSubType = HerowLogData.SUB_TYPE.deletableValues();
            StringBuilder whereClause = new StringBuilder();
            int countDeletable = deletableSubType.size();
            String[] args = new String[countDeletable];

            // Builds one LIKE per deletable sub-type, joined by OR. Each argument is wrapped in %
            // for a substring match: two sub-types A and B give "json_log LIKE ? OR json_log LIKE
            // ? " with args "%A%" and "%B%".
            for (int i = 0; i < countDeletable; i++) {
                if (i == 0) {
                    whereClause.append("json_log").append(" LIKE ? ");
                } else {
                    whereClause.append("OR ").append("json_log").append(" LIKE ? ");
                }
                args[i] = "%" + deletableSubType.get(i).toString() + "%";
            }

            SQLiteDatabase db = herowDbManager.getReadableDb();
            // Sorting by date ascending with a limit of 100 selects the 100 oldest matching rows;
            // the null projection returns all table columns.
            Cursor cursor = db.query("herow_logs", null, whereClause.toString(), args, null, null, "date", String.valueOf(NB_OLD_LOGS_TO_REMOVE));

            // getOldLogsIds reads column 0 as the id, so this relies on _id being the table's
            // first column. It runs before the count check, which is harmless on an empty cursor.
            String ids = getOldLogsIds(cursor);
            // No matching log is still treated as success.
            if (cursor.getCount() == 0) {
                cursor.close();
                return true;
            }

            //remove records
            StringBuilder whereIn = new StringBuilder();

            whereIn.append("_id").append(" IN ").append("(");

            // One placeholder per fetched row; the trailing comma is cut below, so three rows give
            // "_id IN (?,?,?)".
            for (int i = 0; i < cursor.getCount(); i++) {
                whereIn.append("?").append(",");
            }
            cursor.close();
            whereIn.delete(whereIn.length() - 1, whereIn.length()).append(")");

            // Splitting the joined ids yields exactly one argument per placeholder, because both
            // come from the same cursor rows.
            db.delete("herow_logs", whereIn.toString(), ids.split(","));

            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            Log.e(TAG, e, "can't open writable db");
        }
        return false;
    }

    // Joins column 0 of every row with commas, starting from the first row, for example "4,9,12".
    // A null cursor gives an empty string.
    private String getOldLogsIds(Cursor cursor) {
        StringBuilder resultValue = new StringBuilder();
        if (cursor == null) {
            return resultValue.toString();
        }
        cursor.moveToFirst();
        boolean isFirst = true;
        while (!cursor.isAfterLast()) {
            if (isFirst) {
                isFirst = false;
            } else {
                resultValue.append(",");
            }
            resultValue.append(cursor.getString(ID_LOG_POSITION));
            cursor.moveToNext();
        }
        return resultValue.toString();
    }
}
