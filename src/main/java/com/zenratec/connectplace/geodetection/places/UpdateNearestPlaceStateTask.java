/*
 * Reads the LocationResultState from the task's state list and pushes an UpdateNearestPlaceState
 * only when its location is within range of at least one known place. A location too far from
 * every place still counts as success; only a missing location result fails, with error code 123.
 */
package com.zenratec.connectplace.geodetection.places;

import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.connectplace.geodetection.places.states.UpdateNearestPlaceState;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.states.StatesList;
import com.zenratec.taskmanager.states.TaskStates;
import com.zenratec.taskmanager.tasks.TaskError;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.ConstantsKt;
import com.zenratec.taskmanager.tools.NoParameter;

public class UpdateNearestPlaceStateTask extends TaskStates<NoParameter> {

    @Override
    public TaskResult<NoParameter> execute(StatesList states) {

        LocationResultState locationResultState = states.obtainState(LocationResultState.class);

        if (locationResultState != null) {

            // locationTooFarFromZone compares against place centers using the version-dependent
            // radius, so a result with no nearby place skips the nearest-place update entirely.
            if (!GeographicPlaceLocationManager.INSTANCE.locationTooFarFromZone(locationResultState.lastLocation())) {
                StateManager.INSTANCE.pushState(new UpdateNearestPlaceState());
            }

            return TaskResult.Companion.taskSucceed(ConstantsKt.getNO_PARAMETER());
        }

        return TaskResult.Companion.taskFailed(new TaskError(123, "No location result"));
    }
}
