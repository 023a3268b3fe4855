/*
 * Checks whether Bluetooth Low Energy can be used and reports the result to a shared
 * ProximityHealthCheckManager under service type 3. A manager is attached through
 * setProximityHealthCheckManager, which also registers the service. isDisabled then asks
 * BluetoothManager for a BLE_STATUS. When a manager is attached, an ENABLED status clears both
 * Bluetooth status codes, while NOT_SUPPORTED or DISABLED puts the matching code down.
 */
package com.zenratec.connectplace.common.utils.healthCheck.managers;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.bluetooth.BLE_STATUS;
import com.zenratec.connectplace.common.utils.bluetooth.BluetoothManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;

public class BluetoothHealthCheckManager implements ProximityHealthCheckManagerRegister {

    private static final String TAG = "BluetoothHealthCheckManager";
    private BluetoothManager bluetoothManager;
    private ProximityHealthCheckManager proximityHealthCheckManager;

    /**
     * Codes 31 and 32 are the two Bluetooth failures that isDisabled raises and clears; both are
     * passed together when the status is ENABLED.
     */
    static final int SERVICE_TYPE = 3;
    static final int STATUS_BLE_DISABLE = 31;
    static final int STATUS_BLE_NOT_SUPPORTED = 32;

    public BluetoothHealthCheckManager(BluetoothManager bleManager) {
        this.bluetoothManager = bleManager;
    }

    protected ProximityHealthCheckManager getProximityErrorGroup() {
        return proximityHealthCheckManager;
    }

    @Override
    public void setProximityHealthCheckManager(ProximityHealthCheckManager proximityHealthCheckManager) {
        this.proximityHealthCheckManager = proximityHealthCheckManager;
        if (proximityHealthCheckManager != null) {
            proximityHealthCheckManager.registerService(SERVICE_TYPE);
        }
    }

    /**
     * Returns true for every status other than ENABLED; a status that is neither NOT_SUPPORTED nor
     * DISABLED still returns true but reports nothing down.
     */
    public boolean isDisabled() {
        BLE_STATUS bleStatus = bluetoothManager.testIfItsNecessaryToActiveBluetooth();
        Logger.d(TAG, "bleStatus %s", bleStatus);
        if (bleStatus == BLE_STATUS.ENABLED) {
            if(proximityHealthCheckManager != null) {
                proximityHealthCheckManager.onProximityServiceUp(STATUS_BLE_NOT_SUPPORTED, STATUS_BLE_DISABLE);
            }
            return false;
        }
        Logger.d(TAG, "bluetooth is not enabled - beacon service detection won't start ");

        if (proximityHealthCheckManager != null) {
            if (bleStatus == BLE_STATUS.NOT_SUPPORTED) {
                proximityHealthCheckManager.onProximityServiceDown(STATUS_BLE_NOT_SUPPORTED, "The phone does not supported ble. So it can detect beacons");
            } else if (bleStatus == BLE_STATUS.DISABLED) {
                proximityHealthCheckManager.onProximityServiceDown(STATUS_BLE_DISABLE, "The bluetooth is not activated and the configuration does not authorise the SDK to activate the bluetooth");
            }
        }
        return true;

    }
}
