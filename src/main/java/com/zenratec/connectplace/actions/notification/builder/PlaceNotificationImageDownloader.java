/*
 * Fetches a notification's image and thumbnail in parallel and reports once, when every started
 * download has either succeeded or failed. Each downloadImages call registers a
 * PlaceNotificationImageDownloaderInfo under a numeric id in a synchronized SparseArray. It then
 * tags each download id with a bit that marks it as image or thumbnail. The bitmap callbacks find
 * the info by masking the tag off, store the bitmap and decrement its counter through
 * reportIfFinished. When the counter reaches zero, reportIfFinished removes the info and notifies
 * the DownloadResultListener.
 */
package com.zenratec.connectplace.actions.notification.builder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.model.notification.PlaceNotificationImage;
import com.zenratec.connectplace.actions.notification.builder.interfaces.DownloadResultListener;
import com.zenratec.connectplace.common.utils.file.bitmap.BitmapDownloadListener;
import com.zenratec.connectplace.common.utils.file.bitmap.BitmapDownloader;
import com.zenratec.connectplace.common.utils.file.bitmap.BitmapDownloaderTask;

import java.util.concurrent.atomic.AtomicInteger;

public final class PlaceNotificationImageDownloader implements BitmapDownloadListener {

    /**
     * The image target is at most 512 pixels wide and half as high. A 1080-pixel display gives 512
     * by 256, and a 480-pixel one gives 480 by 240.
     */
    private static final int WIDTH = Math.min(PlaceNotificationImageDownloader.DEFAULT_IMAGE_WIDTH, Resources.getSystem().getDisplayMetrics().widthPixels);
    private static final int HEIGHT = WIDTH / 2;

    private static final int DEFAULT_THUMBNAIL_SIZE = 96;
    private static final int DEFAULT_IMAGE_WIDTH = 512;

    /**
     * Bit 29 marks image downloads and bit 28 marks thumbnails, while INFO_MASK keeps the low 28
     * bits. So info id 5 is sent as 5 | 1<<29 for the image and 5 | 1<<28 for the thumbnail, and
     * both map back to 5.
     */
    private static final int IMAGE_ID_MASK = 1 << 29;
    private static final int THUMBNAIL_ID_MASK = 1 << 28;
    private static final int INFO_MASK = THUMBNAIL_ID_MASK - 1;

    private final BitmapDownloader bitmapDownloader;
    private final DownloadResultListener downloadResultListener;
    private final AtomicInteger nextDownloadID = new AtomicInteger(0);
    private final SparseArray<PlaceNotificationImageDownloaderInfo> infos = new SparseArray<>();

    public PlaceNotificationImageDownloader(final BitmapDownloader bitmapDownloader, final DownloadResultListener downloadResultListener) {
        this.bitmapDownloader = bitmapDownloader;
        this.downloadResultListener = downloadResultListener;
    }

    public void downloadImages(PlaceNotification placeNotification) {
        // Masking keeps ids clear of the tag bits. After 2^28 calls the counter wraps and ids are
        // reused.
        int infoID = (nextDownloadID.getAndIncrement() & INFO_MASK);
        PlaceNotificationImageDownloaderInfo info = new PlaceNotificationImageDownloaderInfo(placeNotification);

        synchronized (infos) {
            infos.put(infoID, info);
        }

        boolean oneOfImage = false;
        boolean oneOfThumbnail = false;
        String imageURI = null;
        String thumbnailURI = null;

        if (placeNotification.hasImage() ) {
            info.numberDownloadLeft.incrementAndGet();
            imageURI = placeNotification.getImage();
            oneOfImage = true;
        }
        // A thumbnail with the same URL as the image is not fetched again. reportIfFinished lets
        // the image bitmap stand in for it.
        if (placeNotification.hasThumbnail() && !(thumbnailURI = placeNotification.getThumbnail()).equals(imageURI)) {
            info.numberDownloadLeft.incrementAndGet();
            oneOfThumbnail = true;
        }

        // Both increments happen before any download starts. This way a callback that arrives
        // straight away cannot bring the counter to zero while the second download is still
        // waiting to be launched.
        if ( imageURI != null ){
            BitmapDownloaderTask.bitmapDownload(imageURI, WIDTH, HEIGHT, infoID | IMAGE_ID_MASK, bitmapDownloader, this);
        }

        // downloads should not be launched with the same ID
        if (oneOfThumbnail) {
            // if there is an thumbnail, lets do it!
            BitmapDownloaderTask.bitmapDownload(thumbnailURI, DEFAULT_THUMBNAIL_SIZE, DEFAULT_THUMBNAIL_SIZE, infoID | THUMBNAIL_ID_MASK, bitmapDownloader, this);
        }

        // The counter is 0 here, so reportIfFinished takes it to -1. That passes the <= 0 test and
        // reports a result with no bitmaps.
        if (!oneOfImage && !oneOfThumbnail){
            // nothing to download, so report right away
            reportIfFinished(infoID);
        }
    }

    private PlaceNotificationImageDownloaderInfo info(int id) {
        synchronized (infos) {
            return infos.get(id & INFO_MASK);
        }
    }

    private void removeInfo(int id) {
        synchronized (infos) {
            infos.remove(id & INFO_MASK);
        }
    }

    /**
     * A failure counts as a finished download and leaves that bitmap null.
     */
    @Override
    public void bitmapDownloadFailed(int id) {
        reportIfFinished(id);
    }

    @Override
    public void bitmapDownloaded(int id, Bitmap bitmap) {
        PlaceNotificationImageDownloaderInfo info = info(id);
        // Each id carries exactly one tag bit, set in downloadImages, so the order of these checks
        // only decides which field is filled.
        if ((id & THUMBNAIL_ID_MASK) != 0) {
            info.thumbnail = bitmap;
        } else if ((id & IMAGE_ID_MASK) != 0) {
            info.image = bitmap;
        }
        reportIfFinished(id);
    }

    private void reportIfFinished(int id) {
        final PlaceNotificationImageDownloaderInfo info = info(id);
        // Once the counter reaches zero the info is removed first. A later callback for the same
        // id then finds null and reports nothing more.
        if (info != null && info.numberDownloadLeft.decrementAndGet() <= 0) {
            removeInfo(id);

            // In case of thumbnail missing, switch on the big image if exist otherwise no images
            final Bitmap image = info.image;
            final Bitmap thumbnail = info.thumbnail != null ? info.thumbnail : image;
            final PlaceNotificationImage placeNotificationImage = new PlaceNotificationImage(image, thumbnail, info.placeNotification);

            this.downloadResultListener.onDownloadResult(placeNotificationImage);
        }
    }
}
