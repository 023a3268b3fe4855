/*
 * Pulls the LocationResultState out of the states list and returns it as the task's typed output
 * for later tasks. When no such state is present, it fails with error code 159 rather than passing
 * a null on.
 */
package com.zenratec.connectplace.geodetection.location;

import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.taskmanager.states.StatesList;
import com.zenratec.taskmanager.states.TaskStates;
import com.zenratec.taskmanager.tasks.TaskError;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.TaskDebugingKt;

public class ReceiveGeographicLocationResultTask extends TaskStates<LocationResultState> {

    @Override
    public TaskResult<LocationResultState> execute(StatesList states) {

        final LocationResultState locationResultState = states.obtainState(LocationResultState.class);
        TaskDebugingKt.debugTaskVerbose("locationResultState=" + locationResultState);

        if (locationResultState == null) {
            return TaskResult.Companion.taskFailed(new TaskError(159, "Can't get the locationResultState"));
        } else {
            return TaskResult.Companion.taskSucceed(locationResultState);
        }
    }
}
