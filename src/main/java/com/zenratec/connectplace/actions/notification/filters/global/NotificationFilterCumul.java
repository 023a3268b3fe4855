/*
 * Decides whether the notification currently shown may be deleted when a new one arrives, while
 * always letting new notifications be created. Deletion is allowed unless accumulation is switched
 * on and the last successfully created notification was an on-exit or persistent one. The
 * accumulation switch comes from the constructor, updateParameters or the setter and is not
 * persisted. Only canDeletePrevious is stored and restored through save and load under
 * CAN_DELETE_PREVIOUS.
 */
package com.zenratec.connectplace.actions.notification.filters.global;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.google.gson.JsonObject;

/**
 * <p>
 * Filter deciding whether the previous notification can be deleted when notifications are accumulated.
 * </p>
 */
public class NotificationFilterCumul implements NotificationFilter<DataHolder> {
    public static final String FILTER_NAME = "cumulNotification";
    public static final String CAN_DELETE_PREVIOUS = "com.zenratec.cumulFilter.canDelete.Previous";

    // Variable used to cumul notifs
    private boolean canDeletePrevious = true;
    /**
     * When false, deletion is always allowed whatever canDeletePrevious holds.
     */
    private boolean accumulateNotifs;

    /**
     * Default constructor
     */
    public NotificationFilterCumul() {
        // Starts with accumulation off, so deleteCurrentNotification returns true until the flag
        // is turned on.
        this(false);
    }

    /**
     * Construtor which needs to know if it has to accumulate notifications
     *
     * @param accumulateNotifs to know if we have to accumulate notif or not
     */
    public NotificationFilterCumul(final boolean accumulateNotifs) {
        this.accumulateNotifs = accumulateNotifs;
    }

    @Override
    public boolean deleteCurrentNotification(final PlaceNotification currentNotification) {
        // For example, with accumulation on and a persistent notification created last,
        // canDeletePrevious is false, so this returns false and the current notification is kept.
        return !accumulateNotifs || canDeletePrevious;
    }

    @Override
    public boolean createNewNotification(final PlaceNotification incomingNotification) {
        return true;
    }

    @Override
    public void onNotificationCreated(final PlaceNotification createdNotification, final boolean success) {
        if (success) {
            // Only a successful creation updates the flag: an on-exit or persistent notification
            // sets it to false, any other sets it back to true.
            canDeletePrevious = !(createdNotification.getNotificationIsOnExit() || createdNotification.getNotificationIsPersistent());
            Logger.d("NotificationFilter", "update canDeletePrevious: %s", canDeletePrevious);
        }
    }

    @Override
    public void onNotificationDeleted(final PlaceNotification deletedNotification, final boolean success) {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void updateParameters(final Object params) {
        JsonObject jsonObject = (JsonObject) params;
        // A null or empty object leaves the setting unchanged; a non-empty object is expected to
        // contain the accumulateNotifs key.
        if (jsonObject != null && jsonObject.size() > 0) {
            accumulateNotifs = jsonObject.get("accumulateNotifs").getAsBoolean();
        }
    }

    @Override
    public void load(final DataHolder holder) {
        // With no saved value the flag falls back to true, so deletion is allowed.
        canDeletePrevious = holder.getBoolean(CAN_DELETE_PREVIOUS, true);
        Logger.d("NotificationFilter", "load canDeletePrevious: %s", canDeletePrevious);
    }

    @Override
    public void save(final DataHolder holder) {
        holder.putBoolean(CAN_DELETE_PREVIOUS, canDeletePrevious);
        // apply is called so the value just put is written to the holder.
        holder.apply();
        Logger.d("NotificationFilter", "save canDeletePrevious: %s", canDeletePrevious);
    }

    @Override
    public String getName() {
        return FILTER_NAME;
    }

    @Override
    public void reset() {
        // Only the accumulation switch is cleared; canDeletePrevious keeps its last value, but it
        // no longer matters while accumulation is off.
        accumulateNotifs = false;
    }

    boolean accumulateNotifs() {
        return accumulateNotifs;
    }

    public void setAccumulateNotifs(final boolean accumulateNotifs) {
        this.accumulateNotifs = accumulateNotifs;
    }
}
