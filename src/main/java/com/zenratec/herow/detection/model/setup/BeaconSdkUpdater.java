/*
 * Applies the "beacon" section of an SDK configuration JSON. update(JsonObject) parses that
 * section into a BeaconSdkSetup with the shared Gson. update(BeaconSdkSetup) builds scanning,
 * ranging, detection and Bluetooth parameters plus a notification updater, wraps them in an
 * AdtagPlaceManagerParameter and passes it to HerowDetectionManager.updateParameters. Nothing
 * happens when the key is absent or the application context is null.
 */
package com.zenratec.herow.detection.model.setup;

import android.content.Context;

import com.zenratec.connectplace.actions.notification.updater.EnterGlobalNotificationManagerUpdater;
import com.zenratec.connectplace.actions.notification.updater.NotificationManagerUpdater;
import com.zenratec.connectplace.beacondetection.parameterupdater.BeaconDetectionParameter;
import com.zenratec.connectplace.beacondetection.parameterupdater.RangingManagerBgFgParameter;
import com.zenratec.connectplace.beacondetection.parameterupdater.ScanningParameter;
import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.herow.asyncTask.sdk.SdkUpdater;
import com.zenratec.herow.detection.HerowDetectionManager;
import com.zenratec.util.Log;
import com.google.gson.JsonObject;

public class BeaconSdkUpdater implements SdkUpdater {

    public static final String JSON_FIELD_BEACON = "beacon";

    private static final String TAG = BeaconSdkUpdater.class.getSimpleName();

    private final HerowDetectionManager herowDetectionManager;

    public BeaconSdkUpdater(HerowDetectionManager herowDetectionManager) {
        this.herowDetectionManager = herowDetectionManager;
    }

    @Override
    public void update(JsonObject jsonObject) {
        // A missing "beacon" key leaves the current beacon parameters untouched.
        if (jsonObject.has(JSON_FIELD_BEACON)) {
            update(GsonProvider.gson.fromJson(jsonObject.get(JSON_FIELD_BEACON), BeaconSdkSetup.class));
        }
    }

    public void update(BeaconSdkSetup beaconSdkSetup) {
        Log.d(TAG, "Beacon - update the SDK parameters");
        Context context = herowDetectionManager.getApplicationContext();
        // Without a context no parameter objects are built and nothing is updated, so a call made
        // before the manager has a context is dropped, not queued.
        if (context != null) {
            // The Android setup and its background strategy are read without checks, so the JSON
            // must contain both or this line throws NullPointerException.
            ScanningParameter scanningParameter = new ScanningParameter(context, null, beaconSdkSetup.getAndroid().getBackgroundScanningStrategy().getParameters());
            RangingManagerBgFgParameter rangingManagerBgFgParameter =
                    new RangingManagerBgFgParameter(herowDetectionManager.getApplicationContext(), beaconSdkSetup.isScanInForeground(), beaconSdkSetup.isScanInBackground());

            BeaconDetectionParameter beaconDetectionParameter = new BeaconDetectionParameter(
                    herowDetectionManager.getApplicationContext(),
                    true,
                    beaconSdkSetup.getUuids(),
                    scanningParameter,
                    rangingManagerBgFgParameter);

            AdtagPlaceManagerParameter adtagPlaceManagerParameter = new AdtagPlaceManagerParameter(
                    beaconSdkSetup.getAndroid().getBluetooth().convertToBluetoothParameters(herowDetectionManager.getApplicationContext()),
                    beaconDetectionParameter,
                    buildEnterGlobalNotificationManagerUpdater(beaconSdkSetup));

            herowDetectionManager.updateParameters(adtagPlaceManagerParameter);
        }
    }

    private EnterGlobalNotificationManagerUpdater buildEnterGlobalNotificationManagerUpdater(BeaconSdkSetup beaconSdkSetup) {
        NotificationSetup notificationSetup = beaconSdkSetup.getNotifications();
        // The enabled flag is the inverse of the setup's disabled flag, and the strategies list
        // becomes the input of NotificationManagerUpdater. A null notifications section throws
        // here.
        return new EnterGlobalNotificationManagerUpdater(
                !notificationSetup.isDisabled(),
                notificationSetup.accumulateNotifs(),
                new NotificationManagerUpdater(notificationSetup.getStrategies()));
    }

}
