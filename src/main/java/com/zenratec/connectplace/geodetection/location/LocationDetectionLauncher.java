/*
 * Adapts LocationDetectionTask to the Launcher interface. start issues the request with the
 * parameters fixed at construction, and stop removes the updates that this same task instance
 * registered. cancel depends on the callback or PendingIntent stored inside the task, so start and
 * stop must use this one object.
 */
package com.zenratec.connectplace.geodetection.location;

import com.zenratec.connectplace.geodetection.parameters.LocationDetectionParameters;
import com.zenratec.taskmanager.launcher.Launcher;

public class LocationDetectionLauncher implements Launcher {
    private final LocationDetectionTask locationDetectionTask = new LocationDetectionTask();
    private final LocationDetectionParameters parameters;

    public LocationDetectionLauncher(LocationDetectionParameters locationDetectionParameters) {
        parameters = locationDetectionParameters;
    }

    @Override
    public void start() {
        locationDetectionTask.consume(parameters);
    }

    @Override
    public void stop() {
        locationDetectionTask.cancel();
    }
}
