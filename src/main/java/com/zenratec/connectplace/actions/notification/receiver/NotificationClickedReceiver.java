/*
 * Handles the click broadcast and then opens a target screen, falling back to the app's own launch
 * intent when the supplied intent matches no activity. Listeners live in one static list shared by
 * every receiver instance. They must be registered before a click arrives to hear about it, and
 * unregistered to stop being called.
 */
package com.zenratec.connectplace.actions.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceResult;
import com.zenratec.connectplace.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link BroadcastReceiver} that is called when a user clicks on a Notification. It retrieves the {@link Intent} to launch and
 * the {@link PlaceNotification} that has been built, and notifies the registered {@link PlaceResult} that the content has been displayed.
 */
public class NotificationClickedReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationClickedReceiver";

    public static final String NOTIFICATION_CLICKED = "com.zenratec.connectplace.actions.notification.NOTIFICATION_CLICKED";
    private static List<PlaceResult> placeResultList = new ArrayList<>();

    public static void registerPlaceResult(PlaceResult placeResult) {
        // The contains check keeps a listener from being added twice, which would make it fire
        // twice for each click.
        if (!placeResultList.contains(placeResult)) {
            placeResultList.add(placeResult);
        }
    }

    public static void unregisterPlaceResult(PlaceResult placeResult) {
        placeResultList.remove(placeResult);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Broadcasts without an action are dropped before any extras are read.
            if (action == null || action.isEmpty()) {
                return;
            }

            Logger.d(TAG, "action: " + action);
            if (action.equals(NOTIFICATION_CLICKED)) {
                // This extra key, and the one for the intent below, must match the keys the sender
                // used, or the lookups return null.
                final PlaceNotification placeNotification = intent.getParcelableExtra("com.zenratec.connectplace.actions.notification.notification");
                if (placeNotification != null) {
                    Logger.d(TAG, "placeNotification: " + placeNotification.toString());
                    dispatchEvent(placeNotification);
                }
                // The intent is launched even when no notification extra was found, so a click
                // still opens something without telling the listeners.
                final Intent completeIntent =
                        intent.getParcelableExtra("com.zenratec.connectplace.actions.intentToUse");
                launchIntent(context, completeIntent);

            }

        }
    }

    private void launchIntent(Context activityContext, Intent completeIntent) {
        if (completeIntent != null) {
            // resolveActivity returns null when no installed activity can handle the intent, such
            // as a deep link that no intent filter matches.
            if (completeIntent.resolveActivity(activityContext.getPackageManager()) != null) {
                activityContext.startActivity(completeIntent);
            } else {
                Logger.d(TAG, "You don't have any valid deepLink");
                Intent defaultIntent = activityContext.getPackageManager()
                        .getLaunchIntentForPackage(activityContext.getPackageName());
                if (defaultIntent != null) {
                    defaultIntent.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK is needed to start an activity from a non-activity context.
                    // setFlags replaces any flags the launch intent already had.
                    defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityContext.startActivity(defaultIntent);
                }
            }
        }
    }

    private void dispatchEvent(PlaceNotification placeNotification) {
        // Listeners are called in registration order, all before the target intent is started.
        for (PlaceResult placeResult : placeResultList) {
            placeResult.onPlaceContentDisplayed(placeNotification);
        }
    }

}
