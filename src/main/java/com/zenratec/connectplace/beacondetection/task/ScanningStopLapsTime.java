/*
 * Singleton listener fed each BluetoothScanningState event: a stop records the time, and the next
 * start adds the elapsed gap to the life of alive beacons. Timing uses elapsedRealtime, which
 * keeps counting during deep sleep.
 */
package com.zenratec.connectplace.beacondetection.task;

import android.os.SystemClock;

import com.zenratec.connectplace.beacondetection.cache.AliveBeacons;
import com.zenratec.connectplace.beacondetection.scanner.BluetoothScanningState;
import com.zenratec.taskmanager.conditions.ConditionListener;
import com.zenratec.taskmanager.states.State;

import java.util.List;

/**
 * This class measures the time between a scanning stop and the next scanning start.
 * Time value is sent to AliveBeacons::addTimeToBeaconsLife
 */
public final class ScanningStopLapsTime implements ConditionListener {

    /**
     * -1 means no stop has been seen yet.
     */
    private long lastStopTime = -1;

    public static final ScanningStopLapsTime INSTANCE = new ScanningStopLapsTime();

    private ScanningStopLapsTime() {
    }

    @Override
    public void onConditionsUpdates(List<? extends State> matchingStates, List<? extends State> notMatchingStates) {
        final BluetoothScanningState bluetoothScanningState = (BluetoothScanningState) matchingStates.get(0);
        if (bluetoothScanningState.scanning) {
            // A start before any stop adds nothing. With a stop at 10000 ms and a start at 12500
            // ms, 2500 ms is added.
            if (lastStopTime > 0) {
                AliveBeacons.INSTANCE.addTimeToBeaconsLife(SystemClock.elapsedRealtime() - lastStopTime);
            }
        } else {
            lastStopTime = SystemClock.elapsedRealtime();
        }

    }
}
