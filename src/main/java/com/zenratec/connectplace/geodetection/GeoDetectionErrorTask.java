/*
 * Consumes task errors and reports them through GeoDetectionManager's single error listener,
 * labelled "GeoDetection" and with no impacted places.
 */
package com.zenratec.connectplace.geodetection;

import com.zenratec.taskmanager.tasks.TaskConsumer;
import com.zenratec.taskmanager.tasks.TaskError;

import java.util.Collections;

public class GeoDetectionErrorTask extends TaskConsumer<TaskError> {


    @Override
    public void consume(TaskError taskError) {
        // getInstance throws a RuntimeException if initInstance has not run yet, so this task
        // needs the manager initialized first.
        GeoDetectionManager.getInstance().fireOnProviderError("GeoDetection",taskError.getCode(),taskError.getMessage(), Collections.emptyList());
    }
}
