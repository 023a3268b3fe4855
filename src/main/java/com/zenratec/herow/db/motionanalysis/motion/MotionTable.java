package com.zenratec.herow.db.motionanalysis.motion;

import android.provider.BaseColumns;

public class MotionTable implements BaseColumns {
    public static final String TABLE_NAME = "herow_motion_analysis_motions";

    /**
     * Index runs 1 to 3 after _id at 0, matching the creator's order. The name field holds the SQL
     * name and differs from name().
     */
    public enum Columns{
        TYPE(1,            "type"),
        START_TS(2,        "start_ts"),
        END_TS(3,          "end_ts");

        public final int index;
        public final String name;
        Columns(int i, String name){ this.index = i; this.name = name; }
        public String toString(){return name; }
    }
}
