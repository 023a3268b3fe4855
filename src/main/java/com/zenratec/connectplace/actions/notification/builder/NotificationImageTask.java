/*
 * Takes one notification from its raw data to a display-ready PlaceNotificationImage. If there are
 * images to fetch, launchNotificationTask hands the notification to a new
 * PlaceNotificationImageDownloader, which calls back onDownloadResult once all downloads end. If
 * there is nothing to fetch, it calls onDownloadResult at once. onDownloadResult then passes the
 * result to the stored DisplayPlaceNotificationListener.
 */
package com.zenratec.connectplace.actions.notification.builder;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.model.notification.PlaceNotificationImage;
import com.zenratec.connectplace.actions.notification.builder.interfaces.DisplayPlaceNotificationListener;
import com.zenratec.connectplace.actions.notification.builder.interfaces.DownloadResultListener;
import com.zenratec.connectplace.actions.notification.builder.interfaces.NotificationTask;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.file.bitmap.BitmapDownloader;
import com.zenratec.taskmanager.tools.TaskDebugingKt;

public class NotificationImageTask implements NotificationTask, DownloadResultListener {
    private static final String TAG = "NotificationImageTask";

    private final BitmapDownloader bitmapDownloader;
    /**
     * Shared by all calls. Each launch overwrites it, so results still pending from an earlier
     * launch go to the most recently given listener.
     */
    private DisplayPlaceNotificationListener displayPlaceNotificationListener;

    public NotificationImageTask(BitmapDownloader bitmapDownloader) {
        this.bitmapDownloader = bitmapDownloader;
    }

    @Override
    public void launchNotificationTask(final PlaceNotification placeNotification, DisplayPlaceNotificationListener displayPlaceNotificationListener) {
        TaskDebugingKt.debugTaskVerbose("placeNotification=" + placeNotification + "|displayPlaceNotificationListener=" + displayPlaceNotificationListener);
        // A null notification or a null listener makes the call a no-op, and nothing is reported.
        if ((placeNotification != null) && (displayPlaceNotificationListener != null)) {
            this.displayPlaceNotificationListener = displayPlaceNotificationListener;
            if (placeNotification.hasImage()) {
                TaskDebugingKt.debugTaskVerbose("Has image");
                // A fresh downloader for each notification keeps its download ids and counters
                // apart from other launches.
                PlaceNotificationImageDownloader placeNotificationImageDownloader = new PlaceNotificationImageDownloader(bitmapDownloader, this);
                placeNotificationImageDownloader.downloadImages(placeNotification);
            } else {
                TaskDebugingKt.debugTaskVerbose("No images");
                // Without an image, the result carries no bitmaps and is delivered synchronously
                // on the caller's thread.
                onDownloadResult(new PlaceNotificationImage(placeNotification));
            }
        }
    }

    @Override
    public void onDownloadResult(PlaceNotificationImage placeNotificationImage) {
        TaskDebugingKt.debugTaskVerbose("placeNotificationImage=" + placeNotificationImage);
        TaskDebugingKt.debugTaskVerbose("displayPlaceNotificationListener=" + this.displayPlaceNotificationListener);
        // Results that arrive before any listener is set are dropped.
        if (this.displayPlaceNotificationListener != null) {
            Logger.d(TAG, "notification ready to be displayed: " + placeNotificationImage);
            this.displayPlaceNotificationListener.displayPlaceNotification(placeNotificationImage);
        }
    }

    /**
     * Lets code in this package set the listener without launching a task.
     */
    void setDisplayPlaceNotificationListener(DisplayPlaceNotificationListener displayPlaceNotificationListener) {
        this.displayPlaceNotificationListener = displayPlaceNotificationListener;
    }
}
