/*
 * Holds per-notification download state for PlaceNotificationImageDownloader. It keeps the bitmaps
 * filled in by download callbacks, the notification they belong to, and a count of outstanding
 * downloads that starts at zero.
 */
package com.zenratec.connectplace.actions.notification.builder;

import android.graphics.Bitmap;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;

import java.util.concurrent.atomic.AtomicInteger;

class PlaceNotificationImageDownloaderInfo {
    Bitmap image;
    Bitmap thumbnail;
    final PlaceNotification placeNotification;
    final AtomicInteger numberDownloadLeft = new AtomicInteger(0);

    public PlaceNotificationImageDownloaderInfo(PlaceNotification placeNotification) {
        this.placeNotification = placeNotification;
    }

}
