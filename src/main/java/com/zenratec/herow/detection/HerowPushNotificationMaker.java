package com.zenratec.herow.detection;

import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.herow.detection.bridge.HerowPushNotification;
import com.zenratec.herow.push.PushNotificationMaker;
import com.google.gson.Gson;

/**
 * Call the Gson of ConnectPlace to extract an object HerowPushNotification from a json.
 * @see HerowPushNotification
 */
public class HerowPushNotificationMaker implements PushNotificationMaker {

    private Gson gson = GsonProvider.gson;

    /**
     * Create a HerowPushNotification from a json.
     */
    @Override
    public HerowPushNotification createPushNotification(String json) {
        // Gson only fills the parsed fields. The interval is derived from them afterwards, so it
        // is ready before the object is returned.
        HerowPushNotification herowPushNotification = gson.fromJson(json, HerowPushNotification.class);
        herowPushNotification.createInterval();
        return herowPushNotification;
    }

}
