/*
 * Keeps a new notification from being created for the place whose welcome is currently shown. It
 * remembers that place's id when a welcome is created and compares each candidate's place id
 * against it. The id is cleared by a deletion reported with a null notification, by coming to the
 * foreground, or by reset, and it is persisted through the data holder with load and save.
 */
package com.zenratec.connectplace.actions.notification.filters.welcome;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;

public class NotificationFilterSameWelcome implements NotificationFilter<DataHolder> {

    public static String NAME = "samePlaceFilter";

    private final static String CURRENT_ID = "com.connechings.filterSame.currentId";

    String currentId;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean createNewNotification(PlaceNotification placeNotification) {
        // Calling equals on the candidate means a null currentId lets every notification through.
        // The candidate's place id must not be null.
        return !placeNotification.getPlaceId().equals(currentId);
    }

    @Override
    public void onNotificationCreated(PlaceNotification placeNotification, boolean isWelcome) {
        if(isWelcome){
            currentId = placeNotification.getPlaceId();
        }
    }

    @Override
    public void onNotificationDeleted(PlaceNotification placeNotification, boolean isWelcome) {
        // Only a null notification clears the id; deleting a specific notification keeps the
        // remembered place, so that place stays blocked.
        if(placeNotification == null)
            currentId = null;
    }

    @Override
    public void onForeground() {
        currentId = null;
    }

    @Override
    public void load(DataHolder dataHolder) {
        currentId = dataHolder.getString(CURRENT_ID);
    }

    @Override
    public void save(DataHolder dataHolder) {
        dataHolder.putString(CURRENT_ID, currentId);
    }

    @Override
    public void reset() {
        currentId = null;
    }

    @Override
    public boolean deleteCurrentNotification(PlaceNotification placeNotification) {
        return true;
    }

    @Override
    public void onBackground() {}

    @Override
    public void updateParameters(Object parameters) {}

}
