/*
 * Filter that approves every creation and deletion and does nothing on lifecycle, load, save,
 * reset or parameter calls, so adding it to a chain never vetoes a notification.
 */
package com.zenratec.connectplace.actions.notification.filters;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;

public class BaseNotificationFilter implements NotificationFilter<DataHolder> {

    /**
     * NotificationFilterChain keys its filter stock by getName, so any other filter returning this
     * same name would replace this one in that map.
     */
    public static String FILTER_NAME = "baseNotificationFilter";

    @Override
    public String getName() {
        return FILTER_NAME;
    }

    @Override
    public boolean createNewNotification(PlaceNotification placeNotification) {
        // Always true, so a chain that loops over this filter moves straight on to the next one.
        return true;
    }

    @Override
    public boolean deleteCurrentNotification(PlaceNotification notification) {
        return true;
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onNotificationCreated(PlaceNotification placeNotification, boolean currentNotification) {

    }

    @Override
    public void onNotificationDeleted(PlaceNotification placeNotification, boolean currentNotification) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void load(DataHolder holder) {

    }

    @Override
    public void save(DataHolder holder) {

    }

    @Override
    public void updateParameters(Object params) {

    }
}
