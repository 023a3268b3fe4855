package com.zenratec.connectplace.actions.notification.builder.interfaces;

import com.zenratec.connectplace.actions.model.notification.PlaceNotificationImage;

/**
 * Receives a notification once all of its image downloads have ended.
 */
public interface DownloadResultListener {

    void onDownloadResult(PlaceNotificationImage placeNotificationImage);
}
