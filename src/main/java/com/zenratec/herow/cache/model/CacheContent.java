package com.zenratec.herow.cache.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represent a content of the Cache.
 */
public class CacheContent {

    /**
     * Both lists start empty, so an instance built with no arguments never hands out null lists.
     */
    private List<Zone> zones = new ArrayList<>();
    private List<RawCampaign> campaigns = new ArrayList<>();

    public CacheContent() {
        // nothing
    }

    /**
     * Keeps the given lists themselves, without copying; a null argument stays null.
     */
    public CacheContent(List<Zone> zones, List<RawCampaign> campaigns) {
        this.zones = zones;
        this.campaigns = campaigns;
    }

    /**
     * Get all zones of the cache.
     *
     * @return all zones.
     */
    public List<Zone> getZones() {
        // Returns the live list, so changes made by the caller change this content.
        return zones;
    }

    /**
     * Get all campaigns of the cache.
     *
     * @return all campaigns.
     */
    public List<RawCampaign> getCampaigns() {
        return campaigns;
    }

    @Override
    public String toString() {
        return "CacheContent [ zones=" + zones + ", campaigns=" + campaigns + " ]";
    }

}
