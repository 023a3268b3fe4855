/*
 * Value holder for one screen state period as read back by ScreenStateDao: the "on" or "off" label
 * plus start and end timestamps, serialized by Gson under start_ts and end_ts. Only the end time
 * can be changed afterwards.
 */
package com.zenratec.herow.analytics.sqlite.model;

import com.google.gson.annotations.SerializedName;

public class ScreenState {
    private String state;
    @SerializedName("start_ts")
    private long startTs;
    @SerializedName("end_ts")
    private long endTs;

    public ScreenState(String state, long startTs, long endTs) {
        this.state = state;
        this.startTs = startTs;
        this.endTs = endTs;
    }

    public String getState() {
        return state;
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
        return "ScreenState [ state='" + state + '\'' + ", startTs=" + startTs + ", endTs=" + endTs + " ]";
    }
}
