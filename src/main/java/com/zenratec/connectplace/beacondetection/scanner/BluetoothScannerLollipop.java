/*
 * Runs scans through the BluetoothLeScanner API, leaving the actual start and stop calls to a
 * BluetoothStartStopScanner and the scan filters to a BluetoothScanFilterProvider.
 * internalStartScan first asks the scanAuthorized hook, then builds ScanSettings with a mode
 * chosen by the background flag, lets the additionalSettings hook adjust them, and starts the
 * scan. Both internal methods are final, so subclasses change behaviour only through the two
 * hooks.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.zenratec.connectplace.beacondetection.scanner.filter.BluetoothScanFilterProvider;
import com.zenratec.connectplace.common.utils.Logger;

public class BluetoothScannerLollipop extends BluetoothScanner {

    private final BluetoothStartStopScanner bluetoothStartStopScanner;

    private final BluetoothScanFilterProvider bluetoothScanFilterProvider;

    protected BluetoothScannerLollipop(BluetoothScanFilterProvider bluetoothScanFilterProvider,
                                    BluetoothStartStopScanner bluetoothStartStopScanner) {
        super(true);
        Logger.v("BEACON_SCAN", "BluetoothScannerLollipop");
        this.bluetoothStartStopScanner = bluetoothStartStopScanner;
        this.bluetoothScanFilterProvider = bluetoothScanFilterProvider;
    }

    @Override
    protected final boolean internalStartScan(Context context, boolean background) {
        Logger.v("BEACON_SCAN", "BluetoothScannerLollipop : internalStartScan : onBackground=" + background);
        if(!scanAuthorized(context)) {
            return false;
        }

        Logger.v("BEACON_SCAN", "BluetoothScannerLollipop : Scan allow");

        ScanSettings.Builder builder = new ScanSettings.Builder();

        // Background scans use the low-power mode, foreground scans the balanced mode.
        if (background) {
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        } else {
            builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        }

        this.additionalSettings(builder);

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

        if (bluetoothLeScanner == null) {
            Logger.w(TAG, "No bluetoothLeScanner! Process is stopped");
            // The scanning flag is not yet set at this point, so this stopScan finds nothing to
            // stop; returning false keeps the flag false.
            stopScan();
            return false;
        }

        Logger.v("BEACON_SCAN", "BluetoothScannerLollipop : Real start scan");

        // obtainScanFilters is called on every start rather than once in the constructor.
        bluetoothStartStopScanner.startScan(context, bluetoothLeScanner,
                bluetoothScanFilterProvider.obtainScanFilters(), builder.build());

        return true;
    }

    @Override
    protected final void internalStopScan() {
        Logger.v("BEACON_SCAN", "BluetoothScannerLollipop : internalStopScan");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        bluetoothStartStopScanner.stopScan(bluetoothLeScanner);
    }

    /**
     * Hook with no effect here; BluetoothScannerMarshmallow overrides it.
     */
    protected void additionalSettings(final ScanSettings.Builder builder) {

    }

    /**
     * Hook that allows every start here; BluetoothScannerMarshmallow overrides it with a
     * permission check.
     */
    protected boolean scanAuthorized(Context context) {
        return true;
    }
}
