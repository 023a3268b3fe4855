/*
 * Creates the motions table, holding a motion type and a start and end time.
 */
package com.zenratec.herow.db.motionanalysis.motion;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.herow.db.DatabaseCreator;
import com.zenratec.util.Log;

public class MotionTableCreator implements DatabaseCreator {
    private static final String TAG = MotionTableCreator.class.getSimpleName();
    /**
     * The table name is a literal, not a constant. TYPE uses its name field, while START_TS and
     * END_TS are concatenated through the enum's toString. Both must give the bare column name for
     * this SQL to be valid.
     */
    private static final String CREATE_TABLE_MOTION = "CREATE TABLE IF NOT EXISTS herow_motion_analysis_motions (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY," +
            MotionTable.Columns.TYPE.name +" TEXT, " +
            MotionTable.Columns.START_TS +" NUMERIC, " +
            MotionTable.Columns.END_TS +" NUMERIC);";

    @Override
    public void createTable(final SQLiteDatabase db) {
        Log.d(TAG, "Create motions table");
        db.execSQL(CREATE_TABLE_MOTION);
    }
}
