/*
 * Blocks deletion of the notification now tracked. currentNotificationID and isOnExit are taken
 * from the last current notification reported as created and are cleared when it is deleted, on
 * reset, or when the app comes to the foreground. deleteCurrentNotification refuses when no
 * notification is given while the tracked one is on-exit, or when the given notification has the
 * tracked place id. Creation is never blocked. Only the id is loaded and saved, so isOnExit starts
 * as false after a load.
 */
package com.zenratec.connectplace.actions.notification.filters;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;

public class NotificationOnExitFilter implements NotificationFilter<DataHolder> {

    public static final String CURRENT_NOTIFICATION_ID = "com.zenratec.exitFilter.currentNotificationId";
    public static final String FILTER_NAME = "onExitNotification";

    private String currentNotificationID;
    private boolean isOnExit;

    public NotificationOnExitFilter() {
        this(false);
    }

    public NotificationOnExitFilter(boolean isOnExit) {
        this.isOnExit = isOnExit;
    }

    @Override
    public String getName() {
        return FILTER_NAME;
    }

    @Override
    public boolean createNewNotification(PlaceNotification placeNotification) {
        return true;
    }

    @Override
    public boolean deleteCurrentNotification(PlaceNotification notification) {
        // Despite its name, a true value here makes the method return false. Example: tracked id
        // "p1" with isOnExit true gives delete(null) as false, delete(p1) as false, and delete(p2)
        // as true.
        boolean canDeleteNotification = isOnExit && notification == null;
        boolean isTheSamePlace = notification != null && currentNotificationID != null && currentNotificationID.equals(notification.getPlaceId());
        return !canDeleteNotification && !isTheSamePlace;
    }

    @Override
    public void onForeground() {
        reset();
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onNotificationCreated(PlaceNotification placeNotification, boolean currentNotification) {
        // Notifications that are not current leave the tracked state as it is.
        if (currentNotification) {
            currentNotificationID = placeNotification.getPlaceId();
            isOnExit = placeNotification.getNotificationIsOnExit();
        }
    }

    @Override
    public void onNotificationDeleted(PlaceNotification placeNotification, boolean currentNotification) {
        if (currentNotification) {
            isOnExit = false;
            currentNotificationID = null;
        }
    }

    @Override
    public void reset() {
        isOnExit = false;
        currentNotificationID = null;
    }

    @Override
    public void updateParameters(Object params) {

    }

    @Override
    public void load(DataHolder holder) {
        // isOnExit is not persisted, so after a load it stays at its earlier value and only the id
        // is restored.
        currentNotificationID = holder.getString(CURRENT_NOTIFICATION_ID);
    }

    @Override
    public void save(DataHolder holder) {
        holder.putString(CURRENT_NOTIFICATION_ID, currentNotificationID);
        // The value is put and then applied at once, so each save is committed on its own.
        holder.apply();
    }
}
