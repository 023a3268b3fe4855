package com.zenratec.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class BleUtils {

    public static final String CONCAT_CHAR="/";

    /**
     * Returns the BLE status of the device
     */
    public static BLE_STATUS checkBleStatus(Context ctx){
        BLE_STATUS enableBle=BLE_STATUS.NOT_SUPPORTED;
        int sdk = android.os.Build.VERSION.SDK_INT;
        // The BLE system service exists only from API 18. Below that, or without the feature, the
        // result is NOT_SUPPORTED.
        if(sdk< Build.VERSION_CODES.JELLY_BEAN_MR2 || !ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ){
           // The device does not support bluetooth low energy
        } else {
            // The device supports bluetooth low energy
            BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if(!mBluetoothAdapter.isEnabled()){
                enableBle=BLE_STATUS.DISABLED;
            } else {
                enableBle=BLE_STATUS.ENABLED;
            }
        }
        return enableBle;
    }

    /**
     * Function to enable the Bluetooth if it is disabled
     * @return true if bluetooth was disabled
     */
    public static boolean enableBluetooth(){
        boolean bluetoothWasDisabled = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() only starts turning the adapter on. A true return means a request was made, not
        // that Bluetooth is already on.
        if(!bluetoothAdapter.isEnabled()){
            bluetoothAdapter.enable();
            bluetoothWasDisabled = true;
        }

        return bluetoothWasDisabled;
    }

    /**
     * Check if the beacon was in immediate, near or far zone
     */
    public static BEACON_PROXIMITY calculateProximity(double distance) {
        BEACON_PROXIMITY proximity = BEACON_PROXIMITY.UNKNOWN;;
        // -1 marks an unknown distance. Distances beyond 30 also stay UNKNOWN.
        if(distance == -1) {
            return proximity;
        }
        else if (distance <= 0.5) {
            proximity =  BEACON_PROXIMITY.IMMEDIATE;
        }
        else if (distance <= 2) {
            proximity =  BEACON_PROXIMITY.NEAR;
        }
        else if(distance <= 30){
            proximity =  BEACON_PROXIMITY.FAR;
        }

        return proximity;
    }

    /**
     * Only uid is lowercased. "ABC", "t", "1" gives "abc/t/1".
     */
    public static String generateBeaconId(String uid, String iuidType, String iuid) {
        return uid.toLowerCase() + CONCAT_CHAR + iuidType + CONCAT_CHAR + iuid;
    }

    /**
     * This form ends with the separator, so "t", "1" gives "t/1/".
     */
    public static String generateBeaconId(String iuidType, String iuid) {
        return iuidType + CONCAT_CHAR + iuid + CONCAT_CHAR;
    }
}
