/*
 * Campaign definition held in the cache and mapped from JSON by Gson. It groups identifiers and
 * timestamps, a begin and end range, and capping and trigger counts keyed by string. It also holds
 * a list of CampaignInterval windows and the notification and in-app action payloads. No method
 * here changes a field after construction. The getters hand out the stored maps and list
 * themselves, so a change made through them alters this campaign.
 */
package com.zenratec.herow.cache.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RawCampaign {

    private String id;
    private String company;
    private long createdDate;
    private long modifiedDate;
    private boolean deleted;
    private String simpleId;
    private String name;
    private long begin;
    private long end;
    /**
     * The annotation, not the field name, ties this map to the JSON key capping, so renaming the
     * field leaves the mapping unchanged.
     */
    @SerializedName("capping")
    private Map<String, Integer> cappings;
    private Map<String, Integer> triggers;
    private List<CampaignInterval> intervals;
    private CampaignNotification notification;
    private CampaignInAppAction inAppAction;
    private String tz;
    private boolean realTimeContent;

    /**
     * Starts the three collections empty rather than null, so callers can iterate them on an
     * instance that never had them set. Gson replaces them only when the JSON carries those keys.
     */
    public RawCampaign() {
        intervals = new ArrayList<>();
        cappings = new HashMap<>();
        triggers = new HashMap<>();
    }

    /**
     * Stores each argument as passed, with no copying or null checks, so a null collection
     * argument leaves that field null.
     */
    public RawCampaign(String id, String company, long createdDate, long modifiedDate, boolean deleted, String simpleId, String name, long begin, long end, Map<String, Integer> cappings, Map<String, Integer> triggers, List<CampaignInterval> intervals, CampaignNotification notification, CampaignInAppAction inAppAction, String tz, boolean realTimeContent) {
        this.id = id;
        this.company = company;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.deleted = deleted;
        this.simpleId = simpleId;
        this.name = name;
        this.begin = begin;
        this.end = end;
        this.cappings = cappings;
        this.triggers = triggers;
        this.intervals = intervals;
        this.notification = notification;
        this.inAppAction = inAppAction;
        this.tz = tz;
        this.realTimeContent = realTimeContent;
    }

    public String getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getSimpleId() {
        return simpleId;
    }

    public String getName() {
        return name;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public Map<String, Integer> getCappings() {
        return cappings;
    }

    public Map<String, Integer> getTriggers() {
        return triggers;
    }

    public List<CampaignInterval> getIntervals() {
        return intervals;
    }

    public CampaignNotification getNotification() {
        return notification;
    }

    public CampaignInAppAction getInAppAction() {
        return inAppAction;
    }

    public String getTz() {
        return tz;
    }

    public boolean isRealTimeContent() {
        return realTimeContent;
    }

    @Override
    public String toString() {
        return "RawCampaign [ id='" + id + "', company='" + company + "', createdDate=" + createdDate +
                ", modifiedDate=" + modifiedDate + ", deleted=" + deleted + ", simpleId='" + simpleId +
                "', name='" + name + "', begin=" + begin + ", cappings=" + cappings + ", triggers=" + triggers +
                ", intervals=" + intervals + ", notification=" + notification + ", inAppAction=" + inAppAction +
                ", tz='" + tz + "', realTimeContent=" + realTimeContent + " ]";
    }

}
