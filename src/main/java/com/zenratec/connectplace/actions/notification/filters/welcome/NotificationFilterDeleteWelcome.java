package com.zenratec.connectplace.actions.notification.filters.welcome;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.model.notification.PlaceWelcomeNotification;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;

/**
 * This filter validates whether a welcome Notification can be deleted, depending on the current time and on the minimum display time
 * of the welcome notification. As long as that deadline is not reached, the current notification should not be deleted.
 */
public class NotificationFilterDeleteWelcome implements NotificationFilter<DataHolder> {

    public static final String FILTER_NAME = "deleteWelcome";

    /**
     * Stores the deadline before which it is not allowed to delete the current notification.
     */
    private long deleteTime = 0;

    private static final String KEY_DELETE_TIME = "com.zenratec.actions.filters.deleteWelcome.deleteTime";

    @Override
    public boolean deleteCurrentNotification(PlaceNotification placeNotification) {
        //should always be a welcome here
        if(placeNotification == null)
            return true;
        return deleteTime <= Clock.getCurrentTime();
    }

    @Override
    public void onNotificationCreated(PlaceNotification placeNotification, boolean isWelcome) {
        if(isWelcome) {
            this.deleteTime = Clock.getCurrentTime() + ((PlaceWelcomeNotification) placeNotification).getMinDisplayTime();
        }
    }

    @Override
    public void load(DataHolder dataHolder) {
       deleteTime = dataHolder.getLong(KEY_DELETE_TIME, 0);
    }

    @Override
    public void save(DataHolder dataHolder) {
        dataHolder.putLong(KEY_DELETE_TIME, deleteTime);
    }

    @Override
    public void reset() {
        deleteTime = 0;
    }

    long getDeleteTime(){
        return deleteTime;
    }


    //NOT USED
    @Override
    public boolean createNewNotification(PlaceNotification placeNotification) { return true; }

    @Override
    public void onNotificationDeleted(PlaceNotification placeNotification, boolean isWelcome) {}

    @Override
    public void onForeground() {}

    @Override
    public void onBackground() {}

    @Override
    public void updateParameters(Object parameters) {

    }

    @Override
    public String getName() {
        return FILTER_NAME;
    }
}
