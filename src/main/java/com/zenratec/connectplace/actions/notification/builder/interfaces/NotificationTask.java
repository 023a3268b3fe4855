package com.zenratec.connectplace.actions.notification.builder.interfaces;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;

/**
 * Prepares a notification (e.g. downloads its images) and hands it to the listener for display.
 *
 * @param <T> the type of notification
 */
public interface NotificationTask<T extends PlaceNotification> {

    void launchNotificationTask(T placeNotification, DisplayPlaceNotificationListener displayPlaceNotificationListener);
}
