package com.zenratec.connectplace.actions.notification.filters.welcome;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.google.gson.JsonObject;

public class NotificationFilterFirstNotification implements NotificationFilter<DataHolder> {

    public static final String FILTER_NAME = "firstNotification";

    public static final String PARAM_TIME_TO_SAY_FIRST = "timeSinceLastNotificationToSayItsFirst";

    /**
     * The duration after the last notification has been displayed.
     * After this time, the same notification or another one will be welcomed.
     * It can be modified through the parameters given to this filter.
     */
    private long timeSinceLastNotificationToSayItsFirst;

    /**
     * the time at which the evetuelly displayed notification will be considered as the first.
     * It is basically timeSinceLastNotificationToSayItsFirst + currentTimeWhenNotificationHasBeenDisplayed
     */
    private long timeToBeFirstNotification;

    /**
     * The default time to say its the first notification, set to 12 hours in milliseconds
     */
    private static final long DEFAULT_TIME_SINCE_LAST_NOTIFICATION_TO_SAY_ITS_FIRST = 12 * 60 * 60 * 1000;


    private static final String KEY_TIME_TO_BE_FIRST_NOTIFICATION = "com.zenratec.actions.firstnotification.timeToBeFirstNotification";
    private static final String KEY_TIME_SINCE_LAST_NOTIFICATION = "com.zenratec.actions.firstnotification.timeSinceLastNotification";

    /**
     * Default constructor.
     */
    public NotificationFilterFirstNotification() {
        this.timeSinceLastNotificationToSayItsFirst = DEFAULT_TIME_SINCE_LAST_NOTIFICATION_TO_SAY_ITS_FIRST;
    }

    /**
     * To setup the minimum duration to reach in order to consider the evetuelly shown notification as the first.
     * @param timeSinceLastNotificationToSayItsFirst the minimum duration in milliseconds
     */
    public NotificationFilterFirstNotification(long timeSinceLastNotificationToSayItsFirst) {
        this.timeSinceLastNotificationToSayItsFirst = timeSinceLastNotificationToSayItsFirst;
    }

    @Override
    public boolean createNewNotification(PlaceNotification placeNotification) {
        return timeToBeFirstNotification < Clock.getCurrentTime();
    }

    @Override
    public void onNotificationCreated(PlaceNotification placeNotification, boolean isWelcome) {
        timeToBeFirstNotification = Clock.getCurrentTime() + timeSinceLastNotificationToSayItsFirst;
    }

    @Override
    public void load(DataHolder dataHolder) {
        timeToBeFirstNotification = dataHolder.getLong(KEY_TIME_TO_BE_FIRST_NOTIFICATION, 0);
        timeSinceLastNotificationToSayItsFirst = dataHolder.getLong(KEY_TIME_SINCE_LAST_NOTIFICATION, DEFAULT_TIME_SINCE_LAST_NOTIFICATION_TO_SAY_ITS_FIRST);
    }

    @Override
    public void save(DataHolder dataHolder) {
        dataHolder.putLong(KEY_TIME_SINCE_LAST_NOTIFICATION, timeSinceLastNotificationToSayItsFirst);
        dataHolder.putLong(KEY_TIME_TO_BE_FIRST_NOTIFICATION, timeToBeFirstNotification);
    }

    @Override
    public void reset() {
        timeToBeFirstNotification = 0;
        timeSinceLastNotificationToSayItsFirst = DEFAULT_TIME_SINCE_LAST_NOTIFICATION_TO_SAY_ITS_FIRST;
    }

    @Override
    public void updateParameters(Object parameters) {
        JsonObject jsonParams = (JsonObject) parameters;
        if (jsonParams != null && jsonParams.size() > 0) {
            final long newTimeSinceLastNotificationToSayItsFirst =
                    jsonParams.get(PARAM_TIME_TO_SAY_FIRST).getAsLong();
            timeToBeFirstNotification =
                    timeToBeFirstNotification - timeSinceLastNotificationToSayItsFirst + newTimeSinceLastNotificationToSayItsFirst;
            timeSinceLastNotificationToSayItsFirst = newTimeSinceLastNotificationToSayItsFirst;
        }
    }

    long getTimeSinceLastNotificationToSayItsFirst() {
        return timeSinceLastNotificationToSayItsFirst;
    }

    long getTimeToBeFirstNotification() { return timeToBeFirstNotification; }


    // not used
    @Override
    public boolean deleteCurrentNotification(PlaceNotification placeNotification) {
        return true;
    }

    @Override
    public void onNotificationDeleted(PlaceNotification placeNotification, boolean isWelcome) {}

    @Override
    public void onForeground() {}

    @Override
    public void onBackground() {}

    @Override
    public String getName() {
        return FILTER_NAME;
    }

}
