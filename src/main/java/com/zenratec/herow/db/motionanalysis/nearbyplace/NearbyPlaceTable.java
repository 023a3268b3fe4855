/*
 * Names the nearby place table and its columns, with each column's position number.
 */
package com.zenratec.herow.db.motionanalysis.nearbyplace;

import android.provider.BaseColumns;

public class NearbyPlaceTable implements BaseColumns {
    public static final String TABLE_NAME = "herow_motion_analysis_nearby_places";

    /**
     * Index counts from 1 in declaration order, matching the column's position after _ID in the
     * CREATE statement. toString returns the column name.
     */
    public enum Columns{
        PLACE_ID(1,        "place_id"),
        LAT(2,             "lat"),
        LNG(3,             "lng"),
        RADIUS(4,           "radius"),
        DISTANCE(5,         "distance"),
        START_TS(6,        "start_ts");

        public final int index;
        public final String name;
        Columns(int i, String name){ this.index = i; this.name = name; }
        public String toString(){return name; }
    }
}
