/*
 * Adds the location from a LocationResultState to LocationHistoric. It succeeds with
 * LocationHistoric's lastLocation(), read after the add under a separate lock, so it is the first
 * entry of the timestamp-ordered history at that moment.
 */
package com.zenratec.connectplace.geodetection.places;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.taskmanager.tasks.Task;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.TaskDebugingKt;

public class UpdateHistoricTask extends Task<LocationResultState, GeographicLocation> {

    @Override
    public TaskResult<GeographicLocation> execute(LocationResultState locationResultState) {
        TaskDebugingKt.debugTaskVerbose("locationResultState=" + locationResultState);

        LocationHistoric.INSTANCE.add(locationResultState);

        return TaskResult.Companion.taskSucceed(LocationHistoric.INSTANCE.lastLocation());
    }
}
