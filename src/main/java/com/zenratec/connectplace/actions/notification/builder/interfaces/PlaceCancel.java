package com.zenratec.connectplace.actions.notification.builder.interfaces;

/**
 * Told when a displayed notification is cancelled.
 */
public interface PlaceCancel {

    void onPlaceContentCanceled(int notificationId);
}
