/*
 * Spaces out notifications per campaign: when the campaign's filter map gives a minimum interval,
 * a new notification is allowed only once the deadline stored after the last one has passed.
 * createNewNotification reads the interval and the campaign's stored JSON record, and
 * onNotificationCreated writes a new record holding the interval and now plus the interval. The
 * two calls share the interval through an instance field, so the check must run before the
 * creation callback for the same campaign. load must be called before either one, since it
 * supplies the store.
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
 * This filter manage the interval of time between two emission of a push notifications for one campaign.
 */

public class NotificationFilterCampaignCooldownTimer implements NotificationFilter<CampaignDatabaseHolder> {
    /**
     * Serves both as this filter's name and as the label under which each campaign's record is
     * kept in the store.
     */
    public static final String FILTER_NAME = "coolDownTimer";

    private static final String NOTIFICATION_TIME_INTERVAL_KEY = "minTimeBetweenTwoNotifications";
    private static final String NEXT_AUTHORIZED_CREATION_TIME_KEY = "nextAuthorizedCreationTime";

    private CampaignDatabaseHolder campaignDatabaseHolder;
    /**
     * Set by the last createNewNotification call that found an interval, and read back by
     * buildCampaignFilterValues when a notification is recorded.
     */
    private long notificationTimeInterval = 0;
    private long nextAuthorizedCreationTime = 0;
    private JsonParser jsonParser;

    public NotificationFilterCampaignCooldownTimer() {
        jsonParser = new JsonParser();
    }

    @Override
    public boolean createNewNotification(final PlaceNotification placeNotification) {
        Campaign campaign = placeNotification.getCampaign();
        if (campaign != null) {
            Map<String, String> filters = campaign.getFilters();
            if (hasFilters(filters)) {
                // Throws NumberFormatException if the filter value is not a whole number.
                notificationTimeInterval = Long.parseLong(filters.get(NOTIFICATION_TIME_INTERVAL_KEY));

                String filterValues = campaignDatabaseHolder.getCampaignById(campaign.getId(), FILTER_NAME);
                if (!TextUtils.isEmpty(filterValues)) {
                    // The record keeps the interval that was in force when it was written, so a
                    // changed interval can be carried over to the saved deadline.
                    long oldNotificationTimeInterval = parseStringValues(filterValues).get(NOTIFICATION_TIME_INTERVAL_KEY).getAsLong();
                    nextAuthorizedCreationTime = parseStringValues(filterValues).get(NEXT_AUTHORIZED_CREATION_TIME_KEY).getAsLong();
                    if (notificationTimeInterval != oldNotificationTimeInterval) {
                        // Shifts the saved deadline by the change in interval, as if the new one
                        // had been used. For example, a deadline of 10600 written with interval
                        // 600 and read with interval 300 becomes 10300.
                        nextAuthorizedCreationTime += (notificationTimeInterval - oldNotificationTimeInterval);
                    }
                } else {
                    // With no record the deadline is 0, so the check passes for any clock reading
                    // of 0 or more.
                    nextAuthorizedCreationTime = 0;
                }
                // A deadline equal to the current time already counts as reached.
                return nextAuthorizedCreationTime <= Clock.getCurrentTime();
            }
        }
        return true;
    }

    /**
     * A key mapped to null counts as missing, and then the campaign is not held back by this
     * filter.
     */
    private boolean hasFilters(Map<String, String> filters) {
        if (filters != null) {
            boolean hasTimeInterval = filters.containsKey(NOTIFICATION_TIME_INTERVAL_KEY);
            boolean timeIntervalHasValue = filters.get(NOTIFICATION_TIME_INTERVAL_KEY) != null;
            return hasTimeInterval && timeIntervalHasValue;
        }
        return false;
    }

    private JsonObject parseStringValues(String value) {
        return jsonParser.parse(value).getAsJsonObject();
    }

    @Override
    public void onNotificationCreated(final PlaceNotification placeNotification, boolean notificationCreated) {
        // Only a notification that was actually created starts a new cooldown.
        if (notificationCreated) {
            Campaign campaign = placeNotification.getCampaign();
            if (campaign != null) {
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
        campaignFilterValues.addProperty(NOTIFICATION_TIME_INTERVAL_KEY, notificationTimeInterval);
        // For example, with interval 300 and current time 10000, the next notification is allowed
        // from 10300.
        campaignFilterValues.addProperty(NEXT_AUTHORIZED_CREATION_TIME_KEY, Clock.getCurrentTime() + notificationTimeInterval);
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
