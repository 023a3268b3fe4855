/*
 * Limits how many notifications one campaign may produce in total, using the max from the
 * campaign's filter map and a count kept in a JSON record per campaign in the store.
 * createNewNotification reads the max and the stored count, adjusts the count when the max was
 * lowered, and allows a notification while the count is below the max. onNotificationCreated adds
 * one to that count and writes it back with the max, so it relies on the fields the check just set
 * for the same campaign. load must run first, since it supplies the store.
 */
package com.zenratec.connectplace.actions.notification.filters.campaign;

import android.text.TextUtils;

import com.zenratec.connectplace.actions.db.CampaignDatabaseHolder;
import com.zenratec.connectplace.actions.model.Campaign;
import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * This filter manage the maximum number of push notification emitted for one campaign
 */
public class NotificationFilterCampaignSpamMax implements NotificationFilter<CampaignDatabaseHolder> {
    public static final String FILTER_NAME = "campaignSpamMax";

    private static final String MAX_NUMBER_OF_NOTIFICATION_KEY = "maxNumberNotifications";
    private static final String CURRENT_NUMBER_OF_NOTIFICATION_KEY = "currentNumberOfNotification";

    /**
     * Stays at Integer.MAX_VALUE until a campaign with a max is checked. After that it holds the
     * last max read, and that is the value stored.
     */
    private int maxNumberOfNotification     = Integer.MAX_VALUE;
    /**
     * Loaded by createNewNotification and incremented by onNotificationCreated before it is
     * written.
     */
    private int currentNumberOfNotification = 0;

    private CampaignDatabaseHolder campaignDatabaseHolder;
    private final JsonParser jsonParser;

    public NotificationFilterCampaignSpamMax() {
        jsonParser = new JsonParser();
    }

    @Override
    public boolean createNewNotification(final PlaceNotification placeNotification) {
        Campaign campaign = placeNotification.getCampaign();
        if (campaign != null) {
            Map<String, String> filters = campaign.getFilters();
            if (hasFilters(filters)) {
                // Throws NumberFormatException if the value is not a whole number.
                maxNumberOfNotification = Integer.parseInt(filters.get(MAX_NUMBER_OF_NOTIFICATION_KEY));
                String filterValues = campaignDatabaseHolder.getCampaignById(campaign.getId(), FILTER_NAME);
                if (!TextUtils.isEmpty(filterValues)) {
                    int oldMaxNumberOfNotification = parseStringValues(filterValues).get(MAX_NUMBER_OF_NOTIFICATION_KEY).getAsInt();
                    currentNumberOfNotification = parseStringValues(filterValues).get(CURRENT_NUMBER_OF_NOTIFICATION_KEY).getAsInt();
                    // Lowering the max reduces the count by the same amount, but not below zero,
                    // which keeps the remaining quota within the new max. For example, old max 10
                    // with count 7 and new max 4 gives 7 + (4 − 10) = 1, leaving 3 allowed.
                    // Raising the max keeps the count.
                    if (oldMaxNumberOfNotification != maxNumberOfNotification && maxNumberOfNotification < oldMaxNumberOfNotification) {
                        currentNumberOfNotification = Math.max(0, currentNumberOfNotification + (maxNumberOfNotification - oldMaxNumberOfNotification));
                    }
                } else {
                    // A campaign without a record has produced no notifications yet, so only a max
                    // of zero or less blocks it.
                    currentNumberOfNotification = 0;
                }
                // For example, max 3 with a stored count of 3 blocks, while a count of 2 allows
                // one more.
                return currentNumberOfNotification < maxNumberOfNotification;
            }
        }
        return true;
    }

    /**
     * A key mapped to null counts as missing, and then this filter does not limit the campaign.
     */
    private boolean hasFilters(Map<String, String> filters) {
        if (filters != null) {
            boolean hasMaxNumberOfNotification = filters.containsKey(MAX_NUMBER_OF_NOTIFICATION_KEY);
            boolean maxNumberOfNotificationHasValue = filters.get(MAX_NUMBER_OF_NOTIFICATION_KEY) != null;
            return hasMaxNumberOfNotification && maxNumberOfNotificationHasValue;
        }
        return false;
    }

    private JsonObject parseStringValues(String value) {
        return jsonParser.parse(value).getAsJsonObject();
    }

    @Override
    public void onNotificationCreated(final PlaceNotification placeNotification, boolean notificationCreated) {
        if (notificationCreated) {
            Campaign campaign = placeNotification.getCampaign();
            if (campaign != null) {
                // The count is incremented before the record is built, so the stored count
                // includes this notification. A loaded count of 2 is stored as 3.
                currentNumberOfNotification++;
                JsonObject campaignFilterValuesString = buildCampaignFilterValues();

                String filterValues = campaignDatabaseHolder.getCampaignById(campaign.getId(), FILTER_NAME);
                // The first notification for a campaign inserts its record, and later ones
                // overwrite it.
                if (TextUtils.isEmpty(filterValues)) {
                    campaignDatabaseHolder.addCampaign(campaign, FILTER_NAME, campaignFilterValuesString.toString());
                } else {
                    campaignDatabaseHolder.update(campaign.getId(), FILTER_NAME, campaignFilterValuesString.toString());
                }
            }
        }
    }

    private JsonObject buildCampaignFilterValues() {
        JsonObject campaignFilterValues = new JsonObject();
        // The max is stored as a number so the next check can compare it with the campaign's
        // current max.
        campaignFilterValues.addProperty(MAX_NUMBER_OF_NOTIFICATION_KEY, maxNumberOfNotification);
        campaignFilterValues.addProperty(CURRENT_NUMBER_OF_NOTIFICATION_KEY, currentNumberOfNotification);
        return campaignFilterValues;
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
