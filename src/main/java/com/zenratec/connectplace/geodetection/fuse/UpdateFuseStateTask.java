/*
 * Reads the LocationResultState from the given states list and hands it to the
 * FuseLocationsManager singleton, which counts the update and may trip or reset the fuse. It
 * always reports success with NO_PARAMETER.
 */
package com.zenratec.connectplace.geodetection.fuse;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.taskmanager.states.StatesList;
import com.zenratec.taskmanager.states.TaskStates;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.ConstantsKt;
import com.zenratec.taskmanager.tools.NoParameter;

public class UpdateFuseStateTask extends TaskStates<NoParameter> {

    private static final String TAG = UpdateFuseStateTask.class.getSimpleName();

    @Override
    public TaskResult<NoParameter> execute(StatesList statesList) {
        Logger.d(TAG,"execute");
        LocationResultState locationResultState = statesList.obtainState(LocationResultState.class);
        // With no location state, nothing is counted, yet the task still succeeds.
        if(locationResultState != null) {
            FuseLocationsManager.INSTANCE.updateFuseState(locationResultState);
        }

        return TaskResult.Companion.taskSucceed(ConstantsKt.getNO_PARAMETER());
    }
}
