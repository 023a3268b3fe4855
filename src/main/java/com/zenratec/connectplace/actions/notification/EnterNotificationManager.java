/*
 * Push manager for places being entered: it picks which detected place to notify from the list it
 * receives, ignoring on-exit places, and can run a single place through the same background path
 * on request. The constructor sets its notification id, key prefix and image builder.
 */
package com.zenratec.connectplace.actions.notification;

import android.content.Context;

import com.zenratec.connectplace.actions.R;
import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.builder.ImageNotificationBuilder;
import com.zenratec.connectplace.actions.notification.builder.interfaces.NotificationTask;
import com.zenratec.connectplace.actions.notification.updater.NotificationManagerUpdater;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;

import java.util.ArrayList;
import java.util.List;

public final class EnterNotificationManager<MyPlaceNotification extends PlaceNotification> extends NotificationManager<MyPlaceNotification>
    implements ParameterUpdater<NotificationManagerUpdater> {

  public static final int PENDING_INTENT_CODE = -1690020246;

  /**
   * Same value that ExitNotificationManager uses.
   */
  private static final int NOTIFICATION_ID = 2009;

  private static final String TAG = "EnterNotificationManager";

  public EnterNotificationManager(Context context, DataHolder dataHolder, NotificationTask<PlaceNotification> notificationTask) {
    super(context, dataHolder, notificationTask, NOTIFICATION_ID, "com.zenratec.enterNotification.");
    registerNotificationBuilder(new ImageNotificationBuilder(context, R.drawable.icon_notification_android_4, R.drawable.icon_notification));
  }

  @Override
  protected PlaceNotification selectPlaceForNotification(final List<MyPlaceNotification> placeNotifications) {
    MyPlaceNotification bestPlaceNotification = null;
    // Picks the smallest radius among places that are not on-exit and have content, or that match
    // the current async task or shown notification; null when none qualifies.
    int bestRadius = Integer.MAX_VALUE;
    for (MyPlaceNotification myPlaceNotification : placeNotifications) {
      if (myPlaceNotification.getNotificationIsOnExit()) {
        continue;
      }
      // Matching places replace on equal radius (<=), while content places need a strictly smaller
      // one. For content place A with radius 100 followed by shown place B with radius 100, A is
      // taken first and B then replaces it, so B wins.
      if (myPlaceNotification.getPlaceId().equals(getPlaceContentAsyncTaskId())
          || myPlaceNotification.getPlaceId().equals(getPlaceContentNotificationId())) {
        if (myPlaceNotification.getRadius() <= bestRadius) {
          bestRadius = myPlaceNotification.getRadius();
          bestPlaceNotification = myPlaceNotification;
        }
      }
      Logger.d(TAG, "placeNotification hasContent: %b", myPlaceNotification.hasContent());
      if (myPlaceNotification.hasContent()) {
        if (!myPlaceNotification.getNotificationIsOnExit()) {
          if (myPlaceNotification.getRadius() < bestRadius) {
            bestRadius = myPlaceNotification.getRadius();
            bestPlaceNotification = myPlaceNotification;
          }
        }
      }
    }
    Logger.d(TAG, "bestPlaceNotification: " + bestPlaceNotification);
    return bestPlaceNotification;
  }

  int getPendingIntentRequestCode() {
    return PENDING_INTENT_CODE;
  }

  @Override
  public void updateParameters(NotificationManagerUpdater updater) {
    // Loads state first; a null updater, or one without strategies, leaves the filter chain
    // unchanged.
    load();
    if (updater != null && updater.isThereAnyNotificationStrategies()) {
      getNotificationFilterChain().updateParameters(updater);
    }
  }

  @Override
  public void startPushProcess(PlaceNotification placeNotification) {
    final List<MyPlaceNotification> placesNotifications = new ArrayList<>();
    // Unchecked cast; the single place is wrapped in a list so it goes through the normal
    // background path.
    placesNotifications.add((MyPlaceNotification) placeNotification);
    proximityContentsInBackground(placesNotifications);
  }
}
