/*
 * Checks the task's state list once scan results are expected. It fails with ERROR_CODE when no
 * BluetoothScanResultsState is present, and otherwise succeeds with no parameter.
 */
package com.zenratec.herow.detection.ble;

import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothScanResultsState;
import com.zenratec.taskmanager.states.StatesList;
import com.zenratec.taskmanager.states.TaskStates;
import com.zenratec.taskmanager.tasks.TaskError;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.ConstantsKt;
import com.zenratec.taskmanager.tools.NoParameter;

public class CollectBeaconTask extends TaskStates<NoParameter> {
    public static final int ERROR_CODE = -1228585837;

    @Override
    public TaskResult<NoParameter> execute(StatesList statesList) {
        final BluetoothScanResultsState scanResultsState = statesList.obtainState(BluetoothScanResultsState.class);
        // obtainState returns null when the state list holds no scan results, which is the failing
        // case.
        if (scanResultsState == null)
            return TaskResult.Companion.taskFailed(new TaskError(ERROR_CODE, "No BluetoothScanResultsState !"));
        return TaskResult.Companion.taskSucceed(ConstantsKt.getNO_PARAMETER());
    }
}
