/*
 * Receives Firebase Cloud Messaging callbacks and relays them to the push center held by the
 * HerowInitializer singleton. Both callbacks do nothing when the singleton or its push center is
 * null, so events that arrive before initialization are dropped. Incoming messages are forwarded
 * only when automatic integration was enabled through registerForPush.
 */
package com.zenratec.herow.push;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.HerowInitializer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class HerowFireBaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = HerowFireBaseMessagingService.class.getSimpleName();

    /**
     * Called when a new push token is generated; forwards it to the push center.
     */
    @Override
    public void onNewToken(String token) {
        Logger.d(TAG, "onNewToken");
        if (HerowInitializer.getInstance() != null) {
            HerowPushCenter pushCenter = HerowInitializer.getInstance().pushCenter();
            if (pushCenter != null) {
                pushCenter.onNewToken(token);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d(TAG, "onMessageReceived");
        if (HerowInitializer.getInstance() != null) {
            HerowPushCenter pushCenter = HerowInitializer.getInstance().pushCenter();
            if (pushCenter != null) {
                // When automatic integration is off, this service ignores the message; the push
                // center's onMessageReceived is public and can be called directly instead.
                if (pushCenter.getIsAutomaticIntegration()) {
                    pushCenter.onMessageReceived(remoteMessage);

                }
            }
        }
    }
}
