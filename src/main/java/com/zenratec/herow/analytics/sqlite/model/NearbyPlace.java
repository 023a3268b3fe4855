/*
 * Immutable record of one nearby place built from a table row: id, coordinates, radius, distance
 * and start timestamp. Gson serializes placeId and startTs as place_id and start_ts, and the other
 * fields under their own names.
 */
package com.zenratec.herow.analytics.sqlite.model;

import com.google.gson.annotations.SerializedName;

public class NearbyPlace {
    @SerializedName("place_id")
    private String placeId;
    private double lat;
    private double lng;
    private int radius;
    private float distance;
    @SerializedName("start_ts")
    private long startTs;

    public NearbyPlace(String placeId,
                       double lat,
                       double lng,
                       int radius,
                       float distance,
                       long startTs) {
        this.placeId = placeId;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.distance = distance;
        this.startTs = startTs;
    }
}
