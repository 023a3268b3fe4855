/*
 * Task step that hands a received geographic location to the shared place location manager and
 * passes on the geofence operation it returns as the task's output.
 */
package com.zenratec.connectplace.geodetection.update;

import com.zenratec.connectplace.geodetection.geofence.GeofenceOperation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.places.GeographicPlaceLocationManager;
import com.zenratec.taskmanager.tasks.Task;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.TaskDebugingKt;

public class UpdateGeographicPlaceLocationTask extends Task<GeographicLocation, GeofenceOperation> {

    public UpdateGeographicPlaceLocationTask() {
    }

    @Override
    public TaskResult<GeofenceOperation> execute(GeographicLocation geographicLocation) {
        TaskDebugingKt.debugTaskVerbose("geographicLocation=" + geographicLocation);
        GeofenceOperation updateOperation = GeographicPlaceLocationManager.INSTANCE.update(geographicLocation);
        // Always reports success with whatever operation update returned; exceptions thrown by
        // update are not caught here.
        return TaskResult.Companion.taskSucceed(updateOperation);
    }
}
