/*
 * Turns each scan result event into a task outcome, logging under the BEACON_SCAN tag at each
 * step. The failure path maps each error value to a message and reports it with the value offset
 * by 1500. For error 2 it also restarts Bluetooth, disabling the adapter now and scheduling its
 * re-enable through Tasks.
 */
package com.zenratec.connectplace.beacondetection.task;

import android.bluetooth.BluetoothAdapter;

import com.zenratec.connectplace.beacondetection.cache.AliveBeacons;
import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothScanResultsState;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.states.StatesList;
import com.zenratec.taskmanager.states.TaskStates;
import com.zenratec.taskmanager.tasks.TaskError;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.ConstantsKt;
import com.zenratec.taskmanager.tools.NoParameter;

/**
 * This TaskStates analyses the BluetoothScanResultsState::size() value. If size() == 0 with a non-zero error the scan
 * failed, which is reported as a failed task. Otherwise the results are passed to AliveBeacons::addScanResult
 */
public class ScanResultTreatmentTask extends TaskStates<NoParameter> {
    private static final String TAG = "ScanResultTreatmentTask";

    /**
     * Every branch only logs a message, except case 2; the returned result is always a failure.
     */
    private TaskResult<NoParameter> scanErrorTreatment( BluetoothScanResultsState bluetoothScanResultsState){
        Logger.v("BEACON_SCAN","ScanResultTreatmentTask : scanErrorTreatment : bluetoothScanResultsState="+bluetoothScanResultsState);
        String messageError;
        switch (bluetoothScanResultsState.error) {
            case 1:
                messageError = "Scan failed: a BLE startScanNow with the same settings is already started by the app";
                Logger.e(TAG, messageError);
                break;
            case 2:
                messageError = "Scan failed: app cannot be registered";
                Logger.e(TAG, messageError);
                // Error 2 turns the adapter off and schedules EnableBluetoothTask through
                // Tasks.enableBluetoothDelayed, which runs after 1024 ms; with no adapter, neither
                // step happens.
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter != null) {
                    defaultAdapter.disable();
                    Tasks.enableBluetoothDelayed();
                }
                break;
            case 3:
                messageError = "Scan failed: internal error";
                Logger.e(TAG, messageError);
                break;
            case 4:
                messageError = "Scan failed: power optimized startScanNow feature is not supported";
                Logger.e(TAG, messageError);
                break;
            // Any value outside 1 to 4, negatives included, lands here with the raw value in the
            // message.
            default:
                messageError = "Scan failed with unknown error (errorCode=" + bluetoothScanResultsState.error + ")";
                Logger.e(TAG, messageError);
                break;
        }
        Logger.v("BEACON_SCAN","ScanResultTreatmentTask : execute : messageError="+messageError);
        // The task error code is the scan error plus 1500, so error 3 yields 1503 and an unknown 7
        // yields 1507.
        return TaskResult.Companion.taskFailed(new TaskError(bluetoothScanResultsState.error + 1500, messageError));
    }
    /**
     * Results without a scan error reach AliveBeacons; the task then succeeds with no parameter.
     */
    private TaskResult<NoParameter> publishScanResult( BluetoothScanResultsState bluetoothScanResultsState){
        Logger.v("BEACON_SCAN","ScanResultTreatmentTask : publishScanResult : bluetoothScanResultsState="+bluetoothScanResultsState);
        AliveBeacons.INSTANCE.addScanResult(bluetoothScanResultsState);
        return TaskResult.Companion.taskSucceed(ConstantsKt.getNO_PARAMETER());
    }

    @Override
    public TaskResult<NoParameter> execute(StatesList states) {
        Logger.v("BEACON_SCAN","ScanResultTreatmentTask : execute : states="+states);
        TaskResult<NoParameter> taskResult;
        // The cast relies on the condition in Tasks being built with
        // onEvent(BluetoothScanResultsState.class), which makes that state the first entry.
        BluetoothScanResultsState bluetoothScanResultsState = (BluetoothScanResultsState) states.get(0);
        Logger.v("BEACON_SCAN","ScanResultTreatmentTask : execute : bluetoothScanResultsState="+bluetoothScanResultsState);
        // Both parts are needed: a non-empty result with an error is still published, and an empty
        // result with error 0 is published as an empty scan.
        if (bluetoothScanResultsState.size() == 0 && bluetoothScanResultsState.error != 0) { //means that bluetooth startScanNow has encountered an error
            Logger.v("BEACON_SCAN","ScanResultTreatmentTask : execute : ERROR");
            taskResult = scanErrorTreatment(bluetoothScanResultsState);
        } else{
            Logger.v("BEACON_SCAN","ScanResultTreatmentTask : execute : PUBLISH");
            taskResult = publishScanResult(bluetoothScanResultsState);
        }
        return taskResult;
    }
}
