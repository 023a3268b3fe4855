/*
 * Pairs a notification with its image and thumbnail bitmaps, so one object can pass from the
 * download step to display. DownloadResultListener and DisplayPlaceNotificationListener both take
 * it.
 */
package com.zenratec.connectplace.actions.model.notification;

import android.graphics.Bitmap;

/**
 * A notification with its downloaded image and thumbnail. A bitmap is null when it is absent or
 * its download failed.
 */
public class PlaceNotificationImage {

  private final PlaceNotification placeNotification;
  private final Bitmap imageBitmap;
  private final Bitmap thumbnailBitmap;

  public PlaceNotificationImage(PlaceNotification placeNotification) {
    // Both bitmaps are null, so hasImage returns false.
    this(null, null, placeNotification);
  }

  public PlaceNotificationImage(Bitmap imageBitmap, Bitmap thumbnailBitmap, PlaceNotification placeNotification) {
    this.imageBitmap = imageBitmap;
    this.thumbnailBitmap = thumbnailBitmap;
    this.placeNotification = placeNotification;
  }

  public PlaceNotification getPlaceNotification() {
    return placeNotification;
  }

  public Bitmap getImageBitmap() {
    return imageBitmap;
  }

  public Bitmap getThumbnailBitmap() {
    return thumbnailBitmap;
  }

  /**
   * Only the full image counts, so a thumbnail alone still gives false.
   */
  public boolean hasImage() {
    return imageBitmap != null;
  }

  @Override
  public String toString() {
    return "PlaceNotificationImage [ placeNotification=" + placeNotification + ", hasImage=" + hasImage()
        + ", hasThumbnail=" + (thumbnailBitmap != null) + " ]";
  }
}
