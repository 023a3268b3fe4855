/*
 * Value holder for one app state period: a state label plus start and end timestamps, which Gson
 * serializes under the start_ts and end_ts keys. Only the end time can change after construction,
 * through setEndTs.
 */
package com.zenratec.herow.analytics.sqlite.model;

import com.google.gson.annotations.SerializedName;

public class AppState {
    private String state;
    @SerializedName("start_ts")
    private long startTs;
    @SerializedName("end_ts")
    private long endTs;

    public AppState(String state, long startTs, long endTs) {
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
        return "AppState [ state='" + state + '\'' + ", startTs=" + startTs + ", endTs=" + endTs + "] ";
    }
}
