package com.zenratec.connectplace.actions.notification.builder.interfaces;

import com.zenratec.connectplace.actions.model.notification.PlaceNotificationImage;

/**
 * Displays a notification once its images are ready.
 */
public interface DisplayPlaceNotificationListener {

    boolean displayPlaceNotification(PlaceNotificationImage placeNotificationImage);
}
