/*
 * Caps how many notifications may be created within a time window. Each successful creation
 * increments a counter, and createNewNotification rejects once the counter reaches the maximum.
 * testIfResetNeeded runs before every check and every count, and starts a new window when the
 * current one has expired or nothing has been counted yet. A maximum of -1 removes the cap, and a
 * window length of -1 stops the window from ever restarting. The limits, the window end and the
 * counter are all persisted through save and load.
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
 * This filter is used to avoid spamming the application in case there is more than the predefined amount of notifications.
 * </p>
 */
public class NotificationFilterSpamMaxFilter implements NotificationFilter<DataHolder> {

    /**
     * String used to get the maximum limit of notifications
     */
    public static final String PARAM_MAX_NUMBER_NOTIFICATION = "maxNumberNotifications";
    public static final String PARAM_IN_LAPSE_TIME = "inLapseTime";
    public static final String FILTER_NAME = "spamMaxFilter";
    private static final String DATA_NEXT_TIME = "com.zenratec.connectplace.actions.spammax.nextTime";
    private static final String DATA_COUNT_NOTIFICATIONS = "com.zenratec.connectplace.actions.spammax.coutNotif";
    /**
     * Three notifications per window unless another value is configured.
     */
    private final int DEFAULT_MAX_NUMBER_NOTIFICATIONS = 3;
    // By default 1 hour = "3600000" ms
    private final int DEFAULT_IN_LAPSE_TIME = 1000 * 60 * 60;

    private int maxNumberNotifications;
    private long inLapseTime;
    /**
     * Successful creations counted in the current window.
     */
    private int countNotifications;
    /**
     * Clock time in milliseconds at which the current window ends.
     */
    private long nextTime;

    /**
     * Default constructor
     */
    public NotificationFilterSpamMaxFilter() {
        maxNumberNotifications = DEFAULT_MAX_NUMBER_NOTIFICATIONS;
        inLapseTime = DEFAULT_IN_LAPSE_TIME;
        // The first window ends one lapse after construction, although a zero count restarts it at
        // the first check.
        nextTime = Clock.getCurrentTime() + inLapseTime;
    }

    /**
     * Create a spam max notification filter
     *
     * @param maxNumberNotification you have to choose
     * @param inLapseTime           in ms
     */
    public NotificationFilterSpamMaxFilter(final int maxNumberNotification, final long inLapseTime) {
        this.inLapseTime = inLapseTime;
        maxNumberNotifications = maxNumberNotification;
        nextTime = Clock.getCurrentTime() + inLapseTime;
    }

    @Override
    public boolean deleteCurrentNotification(final PlaceNotification currentNotification) {
        return true;
    }

    @Override
    public boolean createNewNotification(final PlaceNotification incomingNotification) {
        // Resets first, so a count left over from an expired window cannot block the new
        // notification.
        testIfResetNeeded();
        // With a maximum of 3, counts 0, 1 and 2 are accepted and a count of 3 is rejected until
        // the window restarts.
        boolean accept = maxNumberNotifications == -1 || countNotifications < maxNumberNotifications;
        Logger.d("NotificationFilter", "filter - %1$s - countNotif: %2$d - maxNumber: %3$d", FILTER_NAME, countNotifications, maxNumberNotifications);
        return accept;
    }
    
    protected void testIfResetNeeded() {
        Logger.d("NotificationFilter", "filter - %1$s - time remaining: %2$d", FILTER_NAME, (nextTime - Clock.getCurrentTime()));
        // Restarting on a zero count makes the window begin at the first notification rather than
        // at construction time. Example: with a lapse of 3600000 and nextTime already passed, the
        // count goes to 0 and nextTime becomes now plus 3600000.
        if (inLapseTime != -1 && (nextTime < Clock.getCurrentTime() || countNotifications == 0)) {
            countNotifications = 0;
            nextTime = Clock.getCurrentTime() + inLapseTime;
        }
    }

    @Override
    public void onNotificationCreated(final PlaceNotification createdNotification, final boolean success) {
        // The reset runs before the increment, so the first notification of a new window counts as
        // 1 in that window.
        testIfResetNeeded();
        if (success) {
            countNotifications++;
        }
    }

    @Override
    public void onNotificationDeleted(final PlaceNotification createdNotification, final boolean success) {
        // Nothing to do locally
    }

    @Override
    public void onBackground() {
        // Nothing to do locally
    }

    @Override
    public void onForeground() {
        // Nothing to do locally
    }

    @Override
    public void updateParameters(final Object params) {
        JsonObject jsonObject = (JsonObject) params;
        if (jsonObject != null && jsonObject.size() > 0) {
            // The window end is shifted by the change in lapse, not recomputed from now. Example:
            // going from 3600000 to 1800000 moves nextTime 1800000 earlier. If the key is absent
            // the difference is 0.
            long oldInLapCount = inLapseTime;
            if (jsonObject.get(PARAM_IN_LAPSE_TIME) != null) {
                inLapseTime = jsonObject.get(PARAM_IN_LAPSE_TIME).getAsLong();
            }
            nextTime += -oldInLapCount + inLapseTime;
            if (jsonObject.get(PARAM_MAX_NUMBER_NOTIFICATION) != null) {
                maxNumberNotifications = jsonObject.get(PARAM_MAX_NUMBER_NOTIFICATION).getAsInt();
            }
        }
    }

    long getInLapseTime() {
        return inLapseTime;
    }

    int getMaxNumberNotifications() {
        return maxNumberNotifications;
    }

    int getCountNotifications() {
        return countNotifications;
    }

    void setCountNotifications(final int countNotifications) {
        this.countNotifications = countNotifications;
    }

    long getNextTime() {
        return nextTime;
    }

    @Override
    public void reset() {
        maxNumberNotifications = DEFAULT_MAX_NUMBER_NOTIFICATIONS;
        inLapseTime = DEFAULT_IN_LAPSE_TIME;
        nextTime = Clock.getCurrentTime() + inLapseTime;
        countNotifications = 0;
    }

    @Override
    public void load(final DataHolder holder) {
        maxNumberNotifications = holder.getInt(PARAM_MAX_NUMBER_NOTIFICATION, maxNumberNotifications);
        inLapseTime = holder.getLong(PARAM_IN_LAPSE_TIME, inLapseTime);
        // With no saved window end, 0 lies in the past, so the next check starts a fresh window
        // unless the lapse is -1.
        nextTime = holder.getLong(DATA_NEXT_TIME, 0);
        countNotifications = holder.getInt(DATA_COUNT_NOTIFICATIONS, 0);
    }

    @Override
    public void save(final DataHolder holder) {
        // The limits are saved alongside the window state, so load restores configured values and
        // not only the defaults.
        holder.putInt(PARAM_MAX_NUMBER_NOTIFICATION, maxNumberNotifications);
        holder.putLong(PARAM_IN_LAPSE_TIME, inLapseTime);
        holder.putLong(DATA_NEXT_TIME, nextTime);
        holder.putInt(DATA_COUNT_NOTIFICATIONS, countNotifications);
    }

    @Override
    public String getName() {
        return FILTER_NAME;
    }
}
