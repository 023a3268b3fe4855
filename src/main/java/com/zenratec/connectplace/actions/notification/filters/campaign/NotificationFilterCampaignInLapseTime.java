/*
 * Caps how many notifications a campaign may produce within a period. Both the cap and the period
 * come from the campaign's filter map. A JSON record per campaign in the store keeps the count so
 * far, the period's start and the max in force. createNewNotification loads that record into
 * instance fields, starts a new period or resets the count where needed, and answers whether one
 * more is allowed. onNotificationCreated then increments those same fields and writes them back,
 * so it depends on the check having run first for the same campaign. load must be called before
 * either one, since it supplies the store.
 */
package com.zenratec.connectplace.actions.notification.filters.campaign;

import android.text.TextUtils;

import com.zenratec.connectplace.actions.db.CampaignDatabaseHolder;
import com.zenratec.connectplace.actions.model.Campaign;
import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.common.utils.Clock;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * This filter manage the maximum number of push notification emitted for one campaign during one period of time defined in campaign.
 */
public class NotificationFilterCampaignInLapseTime implements NotificationFilter<CampaignDatabaseHolder> {
    public static final String FILTER_NAME = "inLapseTime";
    /**
     * Same text as FILTER_NAME, but this is the key for the period length in the campaign's filter
     * map, while FILTER_NAME labels the stored record.
     */
    private static final String ON_MAX_PERIOD_KEY = "inLapseTime";

    private static final String MAX_NUMBER_OF_NOTIFICATION_KEY = "maxNumberNotifications";
    private static final String CURRENT_NUMBER_OF_NOTIFICATION_KEY = "currentNumberOfNotification";
    private static final String FIRST_NOTIFICATION_SINCE_KEY = "firstNotificationSince";

    /**
     * Carried from createNewNotification to buildCampaignFilterValues. A zero count there marks
     * the start of a new period.
     */
    private int     currentNumberOfNotifications    = 0;
    private long    firstNotificationSince          = 0;

    private CampaignDatabaseHolder campaignDatabaseHolder;
    private JsonParser jsonParser;

    public NotificationFilterCampaignInLapseTime() {
        jsonParser = new JsonParser();
    }

    @Override
    public boolean createNewNotification(final PlaceNotification placeNotification) {
        Campaign campaign = placeNotification.getCampaign();
        if (campaign != null) {
            Map<String, String> filters = campaign.getFilters();
            if (filters != null) {
                // The max and the period must both be present with values. If either is missing,
                // this filter lets every notification through.
                if (filters.containsKey(MAX_NUMBER_OF_NOTIFICATION_KEY)
                    && filters.get(MAX_NUMBER_OF_NOTIFICATION_KEY) != null
                    && filters.containsKey(ON_MAX_PERIOD_KEY)
                    && filters.get(ON_MAX_PERIOD_KEY) != null ) {
                    // A value that is not a whole number throws NumberFormatException.
                    int maxNumberNotification = Integer.parseInt(filters.get(MAX_NUMBER_OF_NOTIFICATION_KEY));
                    long inLapseTime = Long.parseLong(filters.get(ON_MAX_PERIOD_KEY));
                    String filterValues = campaignDatabaseHolder.getCampaignById(campaign.getId(), FILTER_NAME);
                    if (TextUtils.isEmpty(filterValues)) {
                        // With no stored record, the counter starts at 0, so any max above zero
                        // lets the first notification through.
                        currentNumberOfNotifications = 0;
                        return currentNumberOfNotifications < maxNumberNotification;
                    } else {
                        currentNumberOfNotifications = parseStringValues(filterValues).get(CURRENT_NUMBER_OF_NOTIFICATION_KEY).getAsInt();
                        firstNotificationSince = parseStringValues(filterValues).get(FIRST_NOTIFICATION_SINCE_KEY).getAsLong();
                        int oldMaxNumberNotification = parseStringValues(filterValues).get(MAX_NUMBER_OF_NOTIFICATION_KEY).getAsInt();

                        // A lowered max restarts the count at zero rather than shrinking it. For
                        // example, old max 5 with count 4 and new max 3 gives count 0, so three
                        // more are allowed. Raising the max keeps the count.
                        if (oldMaxNumberNotification != maxNumberNotification && oldMaxNumberNotification > maxNumberNotification) {
                            currentNumberOfNotifications = 0;
                        }

                        // A new period starts when the old one has ended. For example, first at
                        // 1000, period 500, now 1600 and count 3 with max 3 gives count 0 and a
                        // period starting at 1600.
                        if (firstNotificationSince + inLapseTime < Clock.getCurrentTime()) {
                            currentNumberOfNotifications = 0;
                            firstNotificationSince = Clock.getCurrentTime();
                        }
                        // When the period's end exactly equals the current time, neither the reset
                        // above nor this check passes, so the answer is false.
                        return currentNumberOfNotifications < maxNumberNotification && firstNotificationSince + inLapseTime > Clock.getCurrentTime();
                    }
                }
            }
        }
        return true;

    }

    @Override
    public void onNotificationCreated(final PlaceNotification placeNotification, boolean notificationCreated) {
        if (notificationCreated) {
            Campaign campaign = placeNotification.getCampaign();
            if (campaign != null) {
                JsonObject campaignFilterValuesString = buildCampaignFilterValues(campaign);
                String filterValues = campaignDatabaseHolder.getCampaignById(campaign.getId(), FILTER_NAME);
                // The first record for a campaign is inserted, and later ones replace it.
                if (TextUtils.isEmpty(filterValues)) {
                    campaignDatabaseHolder.addCampaign(campaign, FILTER_NAME, campaignFilterValuesString.toString());
                } else {
                    campaignDatabaseHolder.update(campaign.getId(), FILTER_NAME, campaignFilterValuesString.toString());
                }
            }
        }
    }

    private JsonObject buildCampaignFilterValues(Campaign campaign) {
        // A zero count, whether from an empty record or from a reset, means this notification
        // opens the period, so its start becomes now. For example, count 2 loaded with start 1000
        // stores count 3 and keeps start 1000.
        if (currentNumberOfNotifications == 0) {
            firstNotificationSince = Clock.getCurrentTime();
        }
        currentNumberOfNotifications++;
        JsonObject jsonObject = new JsonObject();
        Map<String, String> filters = campaign.getFilters();
        if (filters != null) {
            // The max is written as the text taken from the filter map, and Gson's getAsInt parses
            // it back when the record is read.
            jsonObject.addProperty(MAX_NUMBER_OF_NOTIFICATION_KEY, filters.get(MAX_NUMBER_OF_NOTIFICATION_KEY));
            jsonObject.addProperty(CURRENT_NUMBER_OF_NOTIFICATION_KEY, currentNumberOfNotifications);
            jsonObject.addProperty(FIRST_NOTIFICATION_SINCE_KEY, firstNotificationSince);
        }
        return jsonObject;
    }

    private JsonObject parseStringValues(String value) {
        return jsonParser.parse(value).getAsJsonObject();
    }

    @Override
    public String getName() {
        return FILTER_NAME;
    }

    @Override
    public void load(CampaignDatabaseHolder store) {
        campaignDatabaseHolder = store;
    }

    @Override
    public void save(CampaignDatabaseHolder store) {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void updateParameters(Object params) {

    }

    @Override
    public void onNotificationDeleted(PlaceNotification notification, boolean notificationDeleted) {

    }

    @Override
    public boolean deleteCurrentNotification(final PlaceNotification placeNotification) {
        return true;
    }
}
