/*
 * Cached geographic zone: a center given by lat and lng, a radius, a type string, an access
 * descriptor and the ids of the campaigns attached to it. addCampaignId keeps the id list free of
 * duplicates, and ZoneCampaignDao stores that list as rows of its own table.
 */
package com.zenratec.herow.cache.model;

import com.zenratec.herow.model.sdk.Technology;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Zone {

    private String hash;
    private String type;
    private double lat;
    private double lng;
    private int radius;
    private ZoneAccess access;
    private boolean liveEvent;
    /**
     * Gson fills this list from the JSON key campaigns.
     */
    @SerializedName("campaigns")
    private List<String> campaignIds;

    /**
     * Defaults type to the GEOFENCE_ZONE name and starts with an empty id list, so addCampaignId
     * works before any ids are supplied.
     */
    public Zone() {
        type = Technology.TYPE.GEOFENCE_ZONE.name();
        campaignIds = new ArrayList<>();
    }

    public Zone(String hash, String type, double lat, double lng, int radius, ZoneAccess access) {
        this.hash = hash;
        this.type = type;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.access = access;
        campaignIds = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so addCampaignId and clearCampaignIds modify that same list.
     * Given null, those two methods throw NullPointerException. Unlike the no-arg constructor, it
     * sets no default type.
     */
    public Zone(final String hash, String type, final double lat, final double lng, int radius, boolean liveEvent, List<String> campaignIds, final ZoneAccess zoneAccess) {
        this.hash = hash;
        this.type = type;
        this.lat = lat;
        this.lng = lng;
        this.liveEvent = liveEvent;
        this.radius = radius;
        this.campaignIds = campaignIds;
        this.access = zoneAccess;
    }

    public String getHash() {
        return hash;
    }

    public String getType() {
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Uses a linear contains check, so adding an id already present leaves the list unchanged.
     */
    public void addCampaignId(String campaignId) {
        if (!campaignIds.contains(campaignId)) {
            campaignIds.add(campaignId);
        }
    }

    public boolean isLiveEvent() {
        return liveEvent;
    }

    public List<String> getCampaignIds() {
        return campaignIds;
    }

    /**
     * Will remove all current campaign Ids
     */
    public void clearCampaignIds() {
        campaignIds.clear();
    }

    public ZoneAccess getAccess() {
        return access;
    }

    @Override
    public String toString() {
        return "Zone [ hash='" + hash + "', type='" + type + "', lat=" + lat + ", lng=" + lng + ", radius=" + radius + ", liveEvent=" + liveEvent + ", campaignIds=" + campaignIds + ", access='" + access + "' ]";
    }

}
