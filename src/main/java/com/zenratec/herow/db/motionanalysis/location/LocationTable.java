/*
 * Names the location table and its columns: provider, coordinates, speed, bearing, accuracies and
 * timestamp.
 */
package com.zenratec.herow.db.motionanalysis.location;

import android.provider.BaseColumns;

public class LocationTable implements BaseColumns {
    public static final String TABLE_NAME = "herow_motion_analysis_locations";

    /**
     * Index counts from 1 in declaration order, matching the column's position after _ID in the
     * CREATE statement. For example, TIMESTAMP is 10. toString returns name, so constants drop
     * straight into SQL strings.
     */
    public enum Columns{
        PROVIDER(1,            "provider"),
        LAT(2,                 "lat"),
        LNG(3,                 "lng"),
        ALT(4,                 "alt"),
        SPEED(5,               "speed"),
        SPEED_ACCURACY(6,      "speed_accuracy"),
        BEARING(7,             "bearing"),
        BEARING_ACCURACY(8,    "bearing_accuracy"),
        VERTICAL_ACCURACY(9,   "vertical_accuracy"),
        TIMESTAMP(10,          "timestamp");

        public final int index;
        public final String name;
        Columns(int i, String name){ this.index = i; this.name = name; }
        public String toString(){return name; }
    }
}
