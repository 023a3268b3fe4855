package com.zenratec.connectplace.geodetection.fuse;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.GeoDetectionManager;
import com.zenratec.taskmanager.states.StatesList;
import com.zenratec.taskmanager.states.TaskStates;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.ConstantsKt;
import com.zenratec.taskmanager.tools.NoParameter;

/**
 * This tasks is called when the fuse is activated after too many location updates
 * This tasks just warn {@link com.zenratec.connectplace.geodetection.GeoDetectionManager}
 * that the system is disactivated temporarily
 */
public class FireFuseActivationTask extends TaskStates<NoParameter> {


    private static final String TAG = FireFuseActivationTask.class.getSimpleName();

    @Override
    public TaskResult<NoParameter> execute(StatesList statesList) {
        Logger.d(TAG,"FireFuseActivationTask execute");
        // The state may be absent from the list. The task then does nothing.
        FuseParametersState fuseParametersState = statesList.obtainState(FuseParametersState.class);
        if(fuseParametersState != null) {
            GeoDetectionManager.getInstance().fireFuseActivation(fuseParametersState);
        }

        // The task always reports success, even when no fuse parameters were found.
        return TaskResult.Companion.taskSucceed(ConstantsKt.getNO_PARAMETER());
    }
}
