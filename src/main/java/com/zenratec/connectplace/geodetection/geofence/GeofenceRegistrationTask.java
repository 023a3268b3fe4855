/*
 * Task-manager consumer that runs the GeofenceOperation it receives with the application context.
 * GeofenceOperation.onFailure enqueues it again to retry.
 */
package com.zenratec.connectplace.geodetection.geofence;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.tasks.TaskConsumer;

public class GeofenceRegistrationTask extends TaskConsumer<GeofenceOperation> {

    private static final String TAG = GeofenceRegistrationTask.class.getSimpleName();

    @Override
    public void consume(GeofenceOperation parameter) {
        Logger.d(TAG, "consume");
        parameter.doOperation(applicationContext());
    }
}
