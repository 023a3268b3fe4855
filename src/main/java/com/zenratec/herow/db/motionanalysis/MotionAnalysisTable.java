/*
 * Names the motion analysis table and its columns, each paired with a position number.
 */
package com.zenratec.herow.db.motionanalysis;

import android.provider.BaseColumns;

public class MotionAnalysisTable implements BaseColumns {
    public static final String TABLE_NAME = "herow_motion_analysis_log";

    /**
     * Each index follows declaration order from 1, matching the column's position after _ID in the
     * CREATE statement. For example, END_TS is 11, the twelfth column. Because toString returns
     * name, concatenating a constant into SQL inserts its column name.
     */
    public enum Columns{
        LAST_STATE(1,          "last_state"),
        LAST_LAT(2,            "last_lat"),
        LAST_LNG(3,            "last_lng"),
        LAST_ALT(4,            "last_alt"),
        LAST_TIMESTAMP(5,      "last_timestamp"),
        MEAN_LAT(6,            "mean_lat"),
        MEAN_LNG(7,            "mean_lng"),
        MEAN_ALT(8,            "mean_alt"),
        NB_LOCATIONS(9,        "nb_locations"),
        START_TS(10,           "start_ts"),
        END_TS(11,             "end_ts");

        public final int index;
        public final String name;
        Columns(int i, String name){ this.index = i; this.name = name; }
        public String toString(){return name; }
    }
}
