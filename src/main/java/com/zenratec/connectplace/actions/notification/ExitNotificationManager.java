/*
 * Push manager for places being left: it remembers an on-exit place that has content and notifies
 * it once that place is no longer detected. updatePlaceForNotifications records that place and
 * cancels the shown notification if it belongs to it. A later selectPlaceForNotification returns
 * the place when the detected list is empty or no longer holds its id, and a successful launch
 * clears it. The filter chain is taken from the superclass once, for use in updateParameters.
 */
package com.zenratec.connectplace.actions.notification;

import android.content.Context;

import com.zenratec.connectplace.actions.R;
import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.builder.ImageNotificationBuilder;
import com.zenratec.connectplace.actions.notification.builder.interfaces.NotificationTask;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilterChain;
import com.zenratec.connectplace.actions.notification.updater.NotificationManagerUpdater;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;

import java.util.List;

public final class ExitNotificationManager<MyPlaceNotification extends PlaceNotification> extends NotificationManager<MyPlaceNotification>
    implements ParameterUpdater<NotificationManagerUpdater> {

  /**
   * Same value that EnterNotificationManager uses.
   */
  private static final int NOTIFICATION_ID = 2009;

  private static final String TAG = "ExitNotificationManager";

  /**
   * Set only by findClosestPlaceNotification and cleared only after a launch; a list with no
   * qualifying place leaves the previous value unchanged.
   */
  private MyPlaceNotification lastPlaceNotification;

  private NotificationFilterChain notificationFilterChain;

  public ExitNotificationManager(Context context, DataHolder dataHolder, NotificationTask<PlaceNotification> notificationTask) {
    super(context, dataHolder, notificationTask, NOTIFICATION_ID, "com.zenratec.exitNotification.");
    registerNotificationBuilder(new ImageNotificationBuilder(context, R.drawable.icon_notification_android_4, R.drawable.icon_notification));
    notificationFilterChain = getNotificationFilterChain();
  }

  public void updatePlaceForNotifications(final List<MyPlaceNotification> placesNotifications) {
    Logger.d(TAG, "updatePlaceForNotifications");

    findClosestPlaceNotification(placesNotifications);

    Logger.d(TAG, "lastPlaceNotification: " + lastPlaceNotification);
    // Cancels only when the remembered place is the one whose notification is currently shown.
    if (lastPlaceNotification != null) {
      if (lastPlaceNotification.getPlaceId().equals(getPlaceContentNotificationId())) {
        Logger.d(TAG, "cancelNotification");
        cancelNotification();
      }
    }
  }

  private void findClosestPlaceNotification(final List<MyPlaceNotification> placesNotifications) {
    // Takes the first entry in list order that has content and is on-exit; radius is not compared.
    for (MyPlaceNotification myPlaceNotification : placesNotifications) {
      Logger.d(TAG, "placeNotification: " + myPlaceNotification);
      Logger.d(TAG, "placeNotification.hasContent(): " + myPlaceNotification.hasContent());
      Logger.d(TAG, "placeNotification.getNotificationIsOnExit(): " + myPlaceNotification.getNotificationIsOnExit());
      if (myPlaceNotification.hasContent() && myPlaceNotification.getNotificationIsOnExit()) {
        lastPlaceNotification = myPlaceNotification;
        break;
      }
    }
  }

  @Override
  protected PlaceNotification selectPlaceForNotification(final List<MyPlaceNotification> placesNotification) {
    Logger.d(TAG, "selectPlaceForNotification");
    // An empty list means every place was left, so the remembered place is returned, possibly
    // null. Otherwise it is returned only when its id is absent: with remembered A, the list [B]
    // gives A and the list [A, C] gives null.
    if (placesNotification.size() == 0) {
      Logger.d(TAG, "placesNotification.size=0, lastPlaceNotification: " + lastPlaceNotification);
      return lastPlaceNotification;
    } else if (lastPlaceNotification != null) {
      Logger.d(TAG, "isPreviousPlaceGroupIdPresent(placesNotification): " + isPreviousPlaceGroupIdPresent(placesNotification));
      if (!isPreviousPlaceGroupIdPresent(placesNotification)) {
        Logger.d(TAG, "lastPlaceNotification: " + lastPlaceNotification);
        return lastPlaceNotification;
      }
    }
    return null;
  }

  @Override
  public boolean proximityContentsInBackground(List<MyPlaceNotification> placesNotifications) {
    boolean isLaunched = super.proximityContentsInBackground(placesNotifications);
    Logger.d(TAG, "proximityContentsInBackground, isLaunched: " + isLaunched);
    if (isLaunched) {
      // Clearing after a launch keeps the same exit place from being sent again on the next call.
      lastPlaceNotification = null;
    }
    return isLaunched;
  }

  private boolean isPreviousPlaceGroupIdPresent(final List<MyPlaceNotification> placesNotifications) {
    // Compares place ids; requires lastPlaceNotification to be non-null, which the caller checks
    // first.
    for (MyPlaceNotification myPlaceNotification : placesNotifications) {
      if (myPlaceNotification.getPlaceId().equals(lastPlaceNotification.getPlaceId())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void updateParameters(NotificationManagerUpdater updater) {
    load();
    // Uses the chain cached in the constructor; a null updater, or one without strategies, changes
    // nothing.
    if (updater != null && updater.isThereAnyNotificationStrategies()) {
      notificationFilterChain.updateParameters(updater);
    }
  }
}
