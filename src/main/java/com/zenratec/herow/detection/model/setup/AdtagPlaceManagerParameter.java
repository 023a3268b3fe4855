/*
 * Bundles Bluetooth, beacon detection and enter-notification settings so they travel as one
 * argument. BeaconSdkUpdater builds it from a BeaconSdkSetup and hands it to
 * HerowDetectionManager.updateParameters. The fields are set only by the constructor and read
 * through getters.
 */
package com.zenratec.herow.detection.model.setup;

import com.zenratec.connectplace.actions.notification.updater.EnterGlobalNotificationManagerUpdater;
import com.zenratec.connectplace.beacondetection.parameterupdater.BeaconDetectionParameter;
import com.zenratec.connectplace.common.utils.bluetooth.BluetoothParameters;

public class AdtagPlaceManagerParameter {
    private BluetoothParameters bluetoothParameters;
    private BeaconDetectionParameter beaconDetectionParameter;
    private EnterGlobalNotificationManagerUpdater enterGlobalNotificationManagerUpdater;

    /**
     * Arguments are stored as given with no validation, so null parts reach updateParameters
     * unchanged.
     */
    public AdtagPlaceManagerParameter(BluetoothParameters bluetoothParameters, BeaconDetectionParameter beaconDetectionParameter, EnterGlobalNotificationManagerUpdater enterGlobalNotificationManagerUpdater) {
        this.bluetoothParameters = bluetoothParameters;
        this.beaconDetectionParameter = beaconDetectionParameter;
        this.enterGlobalNotificationManagerUpdater = enterGlobalNotificationManagerUpdater;
    }

    public BluetoothParameters getBluetoothParameters() {
        return bluetoothParameters;
    }

    public BeaconDetectionParameter getBeaconDetectionParameter() {
        return beaconDetectionParameter;
    }

    public EnterGlobalNotificationManagerUpdater getEnterGlobalNotificationManagerUpdater() {
        return enterGlobalNotificationManagerUpdater;
    }
}
