package com.zenratec.connectplace.actions.model.notification;

/**
 * A welcome notification, kept displayed for a minimum time.
 */
public interface PlaceWelcomeNotification extends PlaceNotification {

  /**
   * The minimum display time in milliseconds.
   */
  long getMinDisplayTime();
}
