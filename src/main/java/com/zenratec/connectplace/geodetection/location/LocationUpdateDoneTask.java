/*
 * Marks the end of a location update by pushing LOCATION_UPDATE_DONE to the shared StateManager.
 * It then returns its GeofenceOperation input unchanged, so it can sit among geofence tasks
 * without altering the data passing through. It never fails.
 */
package com.zenratec.connectplace.geodetection.location;

import com.zenratec.connectplace.geodetection.GeodetectionStates;
import com.zenratec.connectplace.geodetection.geofence.GeofenceOperation;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.Task;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.TaskDebugingKt;

public class LocationUpdateDoneTask extends Task<GeofenceOperation, GeofenceOperation> {

    @Override
    public TaskResult<GeofenceOperation> execute(GeofenceOperation geofenceOperation) {
        TaskDebugingKt.debugTaskVerbose("geofenceOperation=" + geofenceOperation);
        final StateManager stateManager = StateManager.INSTANCE;
        stateManager.pushState(GeodetectionStates.LOCATION_UPDATE_DONE);
        return TaskResult.Companion.taskSucceed(geofenceOperation);
    }
}
