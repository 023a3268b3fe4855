/*
 * Value holder for one motion period: a motion type label plus start and end timestamps,
 * serialized by Gson under start_ts and end_ts. Only the end time stays mutable, so an open period
 * can be closed later.
 */
package com.zenratec.herow.analytics.sqlite.model;

import com.google.gson.annotations.SerializedName;

public class Motion {
    private String type;
    @SerializedName("start_ts")
    private long startTs;
    @SerializedName("end_ts")
    private long endTs;

    public Motion(String type, long startTs, long endTs) {
        this.type = type;
        this.startTs = startTs;
        this.endTs = endTs;
    }

    public String getType() {
        return type;
    }

    public long getStartTs() {
        return startTs;
    }

    public long getEndTs() {
        return endTs;
    }

    public void setEndTs(long endTs) {
        this.endTs = endTs;
    }

    @Override
    public String toString() {
        return "Motion [ type='" + type + '\'' + ", startTs=" + startTs + ", endTs=" + endTs + " ]";
    }
}
