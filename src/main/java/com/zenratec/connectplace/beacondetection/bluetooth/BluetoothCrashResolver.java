package com.zenratec.connectplace.beacondetection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.zenratec.connectplace.common.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches for the Android 4.3/4.4 Bluetooth LE stack failure, which stops reporting devices once it
 * has seen too many distinct addresses in one adapter session, and recovers by switching the
 * adapter off and on. Newer versions do not have the fault, so there it only answers "no recovery".
 */
public class BluetoothCrashResolver {

    private static final String TAG = "BluetoothCrashResolver";
    /**
     * Distinct devices after which the old stack is known to fail.
     */
    private static final int BLUEDROID_MAX_BLUETOOTH_MAC_COUNT = 1990;
    /**
     * A recovery that has not seen the adapter come back after this delay is considered over.
     */
    private static final long MAX_RECOVERY_TIME_MILLIS = 10000;

    private final Context context;
    private final Set<String> distinctDevicesSeen = new HashSet<>();
    private boolean recoveryInProgress = false;
    private long recoveryStartTime = 0;
    private boolean started = false;

    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF && recoveryInProgress) {
                Logger.d(TAG, "Bluetooth is off, turning it back on to finish the recovery");
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.enable();
                }
            } else if (state == BluetoothAdapter.STATE_ON) {
                // A new adapter session starts with an empty device table.
                synchronized (distinctDevicesSeen) {
                    distinctDevicesSeen.clear();
                }
                if (recoveryInProgress) {
                    Logger.d(TAG, "Bluetooth is back on, recovery done");
                    recoveryInProgress = false;
                }
            }
        }
    };

    public BluetoothCrashResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    private static boolean affectedVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Listens to adapter state changes on the affected Android versions; elsewhere it does nothing.
     */
    public void start() {
        if (started || !affectedVersion()) {
            return;
        }
        started = true;
        context.registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public boolean isRecoveryInProgress() {
        if (recoveryInProgress && SystemClock.elapsedRealtime() - recoveryStartTime > MAX_RECOVERY_TIME_MILLIS) {
            recoveryInProgress = false;
        }
        return recoveryInProgress;
    }

    /**
     * Called for each device the JellyBean scanner reports. Once the table of distinct devices is
     * close to the stack's limit, the scan is stopped and the adapter cycled.
     */
    @SuppressWarnings("deprecation")
    public void notifyScannedDevice(BluetoothDevice device, BluetoothAdapter.LeScanCallback leScanCallback) {
        if (!affectedVersion() || device == null) {
            return;
        }
        final int count;
        synchronized (distinctDevicesSeen) {
            distinctDevicesSeen.add(device.getAddress());
            count = distinctDevicesSeen.size();
        }
        if (count >= BLUEDROID_MAX_BLUETOOTH_MAC_COUNT && !isRecoveryInProgress()) {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                Logger.w(TAG, "%s distinct devices seen, cycling Bluetooth to avoid a stack crash", count);
                recoveryInProgress = true;
                recoveryStartTime = SystemClock.elapsedRealtime();
                adapter.stopLeScan(leScanCallback);
                adapter.disable();
            }
        }
    }
}
