/*
 * Keeps the same place from being notified twice in a row and protects a persistent notification
 * from being removed. The filter tracks the place id of the last current notification created,
 * which load and save persist through the holder. createNewNotification refuses a notification
 * whose place id equals the tracked one, and it also overwrites isPersistent from every
 * notification it checks. deleteCurrentNotification refuses when the last checked notification was
 * persistent and no notification is given, or when the given notification has the tracked place
 * id. The tracked state is cleared on reset, when the app comes to the foreground, or when a
 * current notification, or a null one, is reported deleted.
 */
package com.zenratec.connectplace.actions.notification.filters;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;

public class NotificationPersistenceFilter implements NotificationFilter<DataHolder> {

    public static final String CURRENT_NOTIFICATION_ID = "com.zenratec.persitenceFilter.currentNotificationId";
    public static final String FILTER_NAME = "persistenceNotification";

    private String currentNotificationID;
    private boolean isPersistent;

    public NotificationPersistenceFilter() {
        this(false);
    }

    public NotificationPersistenceFilter(boolean isPersistent) {
        this.isPersistent = isPersistent;
    }

    @Override
    public String getName() {
        return FILTER_NAME;
    }

    @Override
    public boolean createNewNotification(PlaceNotification placeNotification) {
        // This is set before the verdict is known, so a notification that this filter or a later
        // filter in the chain rejects still decides the persistence rule for the next deletion
        // check.
        isPersistent = placeNotification.getNotificationIsPersistent();
        String notificationId = placeNotification.getPlaceId();
        Logger.d(TAG, "create currentNotificationId: %s", currentNotificationID);
        // A null id on either side allows creation. Example: with "p1" tracked, p1 returns false
        // and p2 returns true, and so does a notification whose place id is null.
        boolean canCreate = !((notificationId != null && currentNotificationID != null) && currentNotificationID.equals(notificationId));
        if (!canCreate) {
            Logger.d(TAG, "Same place than the previous one - can't create notification");
        }
        return canCreate;
    }

    @Override
    public boolean deleteCurrentNotification(PlaceNotification notification) {
        // This is false only for the case of a persistent notification with no notification passed
        // in.
        boolean shouldDelete = !(isPersistent && notification == null);
        Logger.d(TAG, "delete currentNotificationId: %s", currentNotificationID);
        // Example: with "p1" tracked, deleting for p1 returns false and deleting for p2 is allowed
        // as long as shouldDelete is true.
        boolean differentId = !((notification != null && currentNotificationID != null) && currentNotificationID.equals(notification.getPlaceId()));
        boolean successToDelete = shouldDelete && differentId;
        Logger.d(TAG, "deleteCurrentNotification (shouldDelete: %s / differentId: %s) = success : %s, because of : %s, for the following PlaceNotification: %s", shouldDelete, differentId, successToDelete, getName(), notification);

        return successToDelete;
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
        if (currentNotification) {
            currentNotificationID = placeNotification.getPlaceId();
            Logger.d(TAG, "update currentNotificationId: %s", currentNotificationID);
        }
    }

    @Override
    public void onNotificationDeleted(PlaceNotification placeNotification, boolean currentNotification) {
        // A null notification clears the tracked id even when currentNotification is false, unlike
        // the on-exit filter, which needs the current flag.
        if (placeNotification == null || currentNotification) {
            currentNotificationID = null;
            Logger.d(TAG, "reset currentNotificationId");
        }
    }

    @Override
    public void reset() {
        isPersistent = false;
        currentNotificationID = null;
    }

    @Override
    public void updateParameters(Object params) {

    }

    /**
     * Package-private getter that reads the flag that creation checks set.
     */
    boolean isPersistent() {
        return isPersistent;
    }

    public void setIsPersistent(boolean isPersistent) {
        this.isPersistent = isPersistent;
    }

    @Override
    public void load(DataHolder holder) {
        // Only the place id is restored; isPersistent keeps whatever value it held before and is
        // not read from the holder.
        currentNotificationID = holder.getString(CURRENT_NOTIFICATION_ID);
        Logger.d(TAG, "load currentNotificationId: %s", currentNotificationID);
    }

    @Override
    public void save(DataHolder holder) {
        holder.putString(CURRENT_NOTIFICATION_ID, currentNotificationID);
        holder.apply();
        Logger.d(TAG, "save currentNotificationId: %s", currentNotificationID);
    }
}
