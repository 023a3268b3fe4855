/*
 * Callback that NotificationFilterChain calls with the name of the filter that vetoed creating or
 * deleting a notification, together with that notification.
 */
package com.zenratec.connectplace.actions.notification.filters;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;

public interface NotificationFilterListener {

    void filterCreateNewNotification(String name, PlaceNotification placeNotification);

    void filterDeleteCurrentNotification(String name, PlaceNotification placeNotification);
}
