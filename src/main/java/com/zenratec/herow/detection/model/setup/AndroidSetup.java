/*
 * Groups the Android-specific beacon settings: the background scanning strategy and the Bluetooth
 * setup. BeaconSdkUpdater reaches both through getAndroid and dereferences them without null
 * checks, so the parsed configuration must contain both.
 */
package com.zenratec.herow.detection.model.setup;

public class AndroidSetup {
    private AndroidBackgroundScanningStrategySetup backgroundScanningStrategy;
    private AndroidBluetoothSetup bluetooth;

    public AndroidSetup(AndroidBackgroundScanningStrategySetup androidBackgroundScanningStrategySetup, AndroidBluetoothSetup androidBluetoothSetup) {
        backgroundScanningStrategy = androidBackgroundScanningStrategySetup;
        bluetooth = androidBluetoothSetup;
    }

    public AndroidBackgroundScanningStrategySetup getBackgroundScanningStrategy() {
        return backgroundScanningStrategy;
    }

    public AndroidBluetoothSetup getBluetooth() {
        return bluetooth;
    }
}
