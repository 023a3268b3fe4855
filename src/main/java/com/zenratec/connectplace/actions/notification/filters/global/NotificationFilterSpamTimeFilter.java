/*
 * Blocks notifications during two cool-down periods. One period starts after each successful
 * creation and one starts when the app goes to the background. Each period is held as an absolute
 * deadline in Clock milliseconds. createNewNotification accepts only when both deadlines lie
 * strictly in the past. The default constructor leaves both gaps and both deadlines at 0, so
 * nothing is delayed. updateParameters shifts deadlines that are already running by the change in
 * each gap, and save and load persist both the gaps and the deadlines.
 */
package com.zenratec.connectplace.actions.notification.filters.global;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.google.gson.JsonObject;

/**
 * <p>
 * This filter prevents notification spamming using notification time constraints.
 * </p>
 */
public class NotificationFilterSpamTimeFilter implements NotificationFilter<DataHolder> {
    public static final String FILTER_NAME = "spamTimeFilter";

    /**
     * These parameter keys are also used as the DataHolder keys for the stored gaps.
     */
    public static final String PARAM_MIN_TIME_BETWEEN_TWO_NOTIFICATIONS = "minTimeBetweenTwoNotifications";
    public static final String PARAM_MIN_TIME_WHEN_ENTERS_IN_BG = "minTimeBeforeCreatingNotificationWhenAppEntersInBackground";

    private static final String TIME_TO_CREATE_NOTIFICATION_AFTER_ENTERS_IN_BG = "com.zenratec.connectplace.actions.spamtime.timeToCreateNotificationAfterAppInBg";
    private static final String TIME_TO_CREATE_NEXT_NOTIFICATION = "com.zenratec.connectplace.actions.spamtime..timeToCreateNextNotification";

    /**
     * Deadlines as absolute Clock times; 0 means no active cool-down.
     */
    private long timeToCreateNextNotification;
    private long timeToCreateNotificationAfterAppInBg;

    /**
     * Gaps in milliseconds, added to the current time when a deadline is set.
     */
    private int minTimeBeforeCreatingNotificationWhenEntersInBg;
    private int minTimeBetweenTwoNotifications;

    /**
     * Default constructor
     */
    public NotificationFilterSpamTimeFilter() {
    }

    /**
     * Constructor which knows the compulsory data
     *
     * @param minTimeBeforeCreatingNotificationWhenEntersInBg minimum time before notifying once the app enters background, in milliseconds
     * @param minTimeBetweenTwoNotifications                  minimum time between two notification in milliseconds
     */
    public NotificationFilterSpamTimeFilter(final int minTimeBeforeCreatingNotificationWhenEntersInBg, final int minTimeBetweenTwoNotifications) {
        // The deadlines stay at 0, so the first notification is not delayed by the constructor.
        this.minTimeBeforeCreatingNotificationWhenEntersInBg = minTimeBeforeCreatingNotificationWhenEntersInBg;
        this.minTimeBetweenTwoNotifications = minTimeBetweenTwoNotifications;
    }

    @Override
    public boolean deleteCurrentNotification(final PlaceNotification currentNotification) {
        return true;
    }

    @Override
    public boolean createNewNotification(final PlaceNotification incomingNotification) {
        long currentTime = Clock.getCurrentTime();
        // The comparison is strict. Example: with a gap of 60000 and a creation at t=1000, the
        // deadline is 61000, so a request at 61000 is rejected and one at 61001 is accepted.
        boolean accept = timeToCreateNextNotification < currentTime && timeToCreateNotificationAfterAppInBg < currentTime;
        // Remaining times are logged as deadline minus now; negative values mean the cool-down has
        // passed.
        Logger.d("NotificationFilter", "filter - %1$s - timeRemainingBetweenNotif: %2$d - timeBeforeCreatingAppInBg: %3$d", FILTER_NAME, timeToCreateNextNotification - currentTime, timeToCreateNotificationAfterAppInBg - currentTime);
        return accept;
    }

    @Override
    public void onNotificationCreated(final PlaceNotification createdNotification, final boolean success) {
        if (success) {
            // A failed creation does not start the between-notifications cool-down.
            timeToCreateNextNotification = Clock.getCurrentTime() + minTimeBetweenTwoNotifications;
        }
    }

    @Override
    public void onNotificationDeleted(final PlaceNotification deletedNotification, final boolean success) {
        // Nothing to do locally
    }

    @Override
    public void onBackground() {
        // Every transition to the background restarts this cool-down from the current time.
        timeToCreateNotificationAfterAppInBg = Clock.getCurrentTime() + minTimeBeforeCreatingNotificationWhenEntersInBg;
    }

    @Override
    public void onForeground() {
        // Nothing to do locally
    }

    @Override
    public void updateParameters(final Object params) {
        JsonObject jsonObject = (JsonObject) params;
        if (jsonObject != null && jsonObject.size() > 0) {
            // The old gaps are kept so deadlines already running can be moved by the difference
            // rather than restarted.
            int oldMinTimeBeforeCreatingNotificationWhenEntersInBg = minTimeBeforeCreatingNotificationWhenEntersInBg;
            int oldMinTimeBetweenTwoNotifications = minTimeBetweenTwoNotifications;

            // A non-empty object is expected to carry both keys; a missing key makes
            // JsonObject.get return null, so the call fails.
            minTimeBeforeCreatingNotificationWhenEntersInBg = jsonObject.get(PARAM_MIN_TIME_WHEN_ENTERS_IN_BG).getAsInt();
            minTimeBetweenTwoNotifications = jsonObject.get(PARAM_MIN_TIME_BETWEEN_TWO_NOTIFICATIONS).getAsInt();

            // Example: a deadline of 61000 set with a gap of 60000 becomes 31000 when the gap
            // changes to 30000.
            timeToCreateNotificationAfterAppInBg += -oldMinTimeBeforeCreatingNotificationWhenEntersInBg + minTimeBeforeCreatingNotificationWhenEntersInBg;
            timeToCreateNextNotification += -oldMinTimeBetweenTwoNotifications + minTimeBetweenTwoNotifications;
        }
    }

    @Override
    public void load(final DataHolder holder) {
        // The gaps are read without an explicit default, unlike the deadlines below.
        minTimeBeforeCreatingNotificationWhenEntersInBg = holder.getInt(PARAM_MIN_TIME_WHEN_ENTERS_IN_BG);
        minTimeBetweenTwoNotifications = holder.getInt(PARAM_MIN_TIME_BETWEEN_TWO_NOTIFICATIONS);
        // With no saved deadlines both fall back to 0, so notifications are accepted immediately.
        timeToCreateNotificationAfterAppInBg = holder.getLong(TIME_TO_CREATE_NOTIFICATION_AFTER_ENTERS_IN_BG, 0);
        timeToCreateNextNotification = holder.getLong(TIME_TO_CREATE_NEXT_NOTIFICATION, 0);
    }

    @Override
    public void save(final DataHolder holder) {
        holder.putInt(PARAM_MIN_TIME_WHEN_ENTERS_IN_BG, minTimeBeforeCreatingNotificationWhenEntersInBg);
        holder.putInt(PARAM_MIN_TIME_BETWEEN_TWO_NOTIFICATIONS, minTimeBetweenTwoNotifications);
        holder.putLong(TIME_TO_CREATE_NOTIFICATION_AFTER_ENTERS_IN_BG, timeToCreateNotificationAfterAppInBg);
        holder.putLong(TIME_TO_CREATE_NEXT_NOTIFICATION, timeToCreateNextNotification);
    }

    @Override
    public String getName() {
        return FILTER_NAME;
    }

    @Override
    public void reset() {
        // Zeroing both gaps and deadlines makes every later request pass until new parameters are
        // set or a notification or background event sets a deadline again.
        minTimeBeforeCreatingNotificationWhenEntersInBg = 0;
        minTimeBetweenTwoNotifications = 0;
        timeToCreateNotificationAfterAppInBg = 0;
        timeToCreateNextNotification = 0;
    }

    long getTimeToCreateNextNotification() {
        return timeToCreateNextNotification;
    }

    long getTimeToCreateNotificationAfterAppInBg() {
        return timeToCreateNotificationAfterAppInBg;
    }

    int getMinTimeBeforeCreatingNotificationWhenEntersInBg() {
        return minTimeBeforeCreatingNotificationWhenEntersInBg;
    }

    int getMinTimeBetweenTwoNotifications() {
        return minTimeBetweenTwoNotifications;
    }
}
