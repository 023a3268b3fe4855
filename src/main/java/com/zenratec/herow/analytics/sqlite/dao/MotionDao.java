/*
 * Records activity-recognition motion periods in a SQLite table. An enter transition inserts a row
 * with the motion type and the context's starting date. Any other transition writes the current
 * time as the end of the row with the highest _id. getMotions returns every row, oldest start
 * first, as Motion objects, and cleanTable deletes all rows.
 */
package com.zenratec.herow.analytics.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.provider.context.model.motion.MotionContext;
import com.zenratec.connectplace.provider.context.model.motion.MotionTransition;
import com.zenratec.connectplace.provider.context.model.motion.TransitionType;
import com.zenratec.herow.analytics.sqlite.model.Motion;
import com.zenratec.herow.db.HerowDbManager;
import com.zenratec.herow.db.motionanalysis.motion.MotionTable;

import java.util.ArrayList;
import java.util.List;

public class MotionDao {

    private HerowDbManager herowDbManager;

    public MotionDao(HerowDbManager herowDbManager) {
        this.herowDbManager = herowDbManager;
    }

    @SuppressWarnings("ConstantConditions")
    public void addMotion(MotionContext motionContext) {

        MotionTransition motionTransition = motionContext.getMotionTransition();
        SQLiteDatabase db = herowDbManager.getWritableDb();
        ContentValues values = new ContentValues();
        values.put(MotionTable.Columns.TYPE.name, motionTransition.getType().toString());
        // Only an enter transition adds a row; the TYPE put above is used only in that branch.
        if (motionTransition.getTransitionType() == TransitionType.ACTIVITY_TRANSITION_ENTER) {
            values.put(MotionTable.Columns.START_TS.name, motionContext.getStartingDate());
            db.insert("herow_motion_analysis_motions", null, values);
        } else {
            // Closes whichever row was inserted last, whatever its type, using the clock time
            // rather than a time taken from motionContext.
            db.execSQL("UPDATE herow_motion_analysis_motions SET " + MotionTable.Columns.END_TS + " =  " + Clock.getCurrentTime() + " WHERE _id = (SELECT MAX(_id) FROM herow_motion_analysis_motions);");
        }
    }

    public List<Motion> getMotions() {
        SQLiteDatabase db = herowDbManager.getReadableDb();
        List<Motion> res = new ArrayList<>();
        // Oldest start first; a motion not yet ended has no END_TS value written.
        String selectQuery = "SELECT * FROM herow_motion_analysis_motions ORDER BY " + MotionTable.Columns.START_TS + " ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            Motion motion = new Motion(
                    cursor.getString(MotionTable.Columns.TYPE.index),
                    cursor.getLong(MotionTable.Columns.START_TS.index),
                    cursor.getLong(MotionTable.Columns.END_TS.index)
            );
            res.add(motion);
        }
        cursor.close();
        return res;
    }

    public void cleanTable() {
        herowDbManager.getWritableDb().delete("herow_motion_analysis_motions", null, null);
    }
}
