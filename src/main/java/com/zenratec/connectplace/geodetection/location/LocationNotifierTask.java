/*
 * Takes the LocationResultState from the states list and passes it to LocationCallbackManager
 * listeners through fireGeographicLocationResult. The task reports success whether or not such a
 * state was present, so a missing location is skipped without failing the task.
 */
package com.zenratec.connectplace.geodetection.location;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.model.locations.LocationCallbackManager;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.taskmanager.states.StatesList;
import com.zenratec.taskmanager.states.TaskStates;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.ConstantsKt;
import com.zenratec.taskmanager.tools.NoParameter;

public class LocationNotifierTask extends TaskStates<NoParameter> {
    private static final String TAG = LocationNotifierTask.class.getSimpleName();

    @Override
    public TaskResult<NoParameter> execute(StatesList states) {
        Logger.d(TAG, "execute");

        final LocationResultState locationUpdate = states.obtainState(LocationResultState.class);

        if (locationUpdate != null) {
            Logger.d(TAG, locationUpdate.lastLocation().toString());
            final LocationCallbackManager locationCallbackManager = LocationCallbackManager.INSTANCE;
            locationCallbackManager.fireGeographicLocationResult(locationUpdate);
        }
        // The success result carries no data, because the only output is the listener notification
        // above.
        return TaskResult.Companion.taskSucceed(ConstantsKt.getNO_PARAMETER());
    }

}
