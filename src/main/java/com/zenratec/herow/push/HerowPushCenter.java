/*
 * Manages the device's Firebase push token and turns incoming data messages into place
 * notifications. registerForPush records whether the messaging service should forward messages
 * automatically, then fetches the current token. Every token, fetched or refreshed, is stored
 * through the HerowInitializer given at construction. registerNotificationsHelpers must be called
 * before messages arrive, because a message is shown only when both the maker and the manager are
 * set and its data marks it as a herow push.
 */
package com.zenratec.herow.push;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.EnterNotificationManager;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.util.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;

public class HerowPushCenter {
    private static final String TAG = "HerowPushCenter";
    /**
     * Data payload key; a herow push carries the value "true" under it.
     */
    private static final String herowPushKey = "herowPushKey";

    private HerowInitializer herowInitializerInstance;

    private EnterNotificationManager pushNotificationManager;
    private PushNotificationMaker pushNotificationMaker;

    /**
     * Read by the messaging service to decide whether to forward messages; stays false until
     * registerForPush sets it.
     */
    private boolean automaticIntegration = false;

    public HerowPushCenter(HerowInitializer herowInitializerInstance) {
        this.herowInitializerInstance = herowInitializerInstance;
    }

    protected boolean getIsAutomaticIntegration() {
        return automaticIntegration;
    }

    /**
     * Create Push Notification system
     *
     * @param automaticIntegration true if received messages should be handled automatically by the messaging service
     */
    public void registerForPush(boolean automaticIntegration) {
        this.automaticIntegration = automaticIntegration;
        getCurrentTokenAndRegister();
    }

    /**
     * register both helpers used to create and show notifications
     */
    public void registerNotificationsHelpers(PushNotificationMaker pushNotificationMaker,
                                             EnterNotificationManager pushNotificationManager) {
        this.pushNotificationManager = pushNotificationManager;
        this.pushNotificationMaker = pushNotificationMaker;
    }

    /**
     * try to get the current push token and register it
     */
    public void getCurrentTokenAndRegister() {
        // Asynchronous: the token is registered later in the Task callback, so it is not yet
        // stored when this method returns.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            String token = task.getResult().getToken();

                            sendRegistrationToServer(token);
                        } else {
                            // On failure the error is only logged; nothing retries here, and a
                            // later onNewToken call can still register a token.
                            Log.w(TAG, "getInstanceId failed", task.getException());
                        }
                    }
                });
    }

    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    /**
     * Returns true only when the data payload holds "true" under herowPushKey, whether or not a
     * notification was shown, for example when a helper is still unset.
     */
    public boolean onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String sentence;

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The notification text comes from the "content" entry, is null if that entry is
            // absent, and is passed to the maker as is.
            sentence = remoteMessage.getData().get("content");

            Log.d(TAG, "pushNotificationMaker is null: " + (pushNotificationMaker == null));
            Log.d(TAG, "pushNotificationManager is null: " + (pushNotificationManager == null));
            Log.d(TAG, "isHerowPush: " + isHerowPush(remoteMessage));

            if (pushNotificationMaker != null && pushNotificationManager != null && isHerowPush(remoteMessage)) {
                PlaceNotification pushNotification = pushNotificationMaker.createPushNotification(sentence);

                pushNotificationManager.startPushProcess(pushNotification);
                Log.d(TAG, "Create push  Notification: " + pushNotification.toString());
            }
        }
        return isHerowPush(remoteMessage);
    }


    // Check if the push come from herow server side
    private boolean isHerowPush(RemoteMessage remoteMessage) {
        // Boolean.parseBoolean ignores case and yields false for null, so a missing key or values
        // like "1" or "yes" count as not herow.
        return Boolean.parseBoolean(remoteMessage.getData().get(herowPushKey));
    }

    /**
     * Only logs the body; notification payloads are not turned into place notifications here.
     */
    public void handleNotification(RemoteMessage.Notification notification) {
        Log.d(TAG, "Message Notification Body: " + notification.getBody());
    }

    private void sendRegistrationToServer(String token) {
        // The token is handed to the initializer, which keeps it as the push id; this class makes
        // no network call itself.
        herowInitializerInstance.setPushId(token);
        Log.d(TAG, "Refreshed token: " + token);
    }
}
