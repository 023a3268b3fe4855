/*
 * Enqueues a HerowSynchronizationTask through the task flow library, either at once, after a fixed
 * error back-off, or after the interval from the server setup. Every public entry point goes
 * through the private schedule(long).
 */
package com.zenratec.herow.asyncTask.sdk.synchronization;

import com.zenratec.herow.model.sdk.HerowSdkSetup;
import com.zenratec.taskmanager.tasks.TaskFlow;
import com.zenratec.taskmanager.tasks.TaskFlowKt;

public class HerowSynchronization {
    /**
     * Error back-off in milliseconds: 15 * 60 * 1000 = 900000, which is fifteen minutes.
     */
    public static final int NEXT_TRY_IF_ERROR_OCCURRED = 15 * 60 * 1000;

    public static void scheduleNow() {
        schedule(0);
    }

    private static void schedule(long delay) {
        TaskFlow taskFlow = TaskFlowKt.taskFlow(new HerowSynchronizationTask());
        // A delay of zero or less skips scheduleIn, so no delay is set on the flow.
        if (delay > 0) {
            taskFlow.scheduleIn(delay);
        }

        // The tag carries the delay, for example "HerowSynchronization:900000" after an error or
        // "HerowSynchronization:0" for scheduleNow.
        taskFlow.tag("HerowSynchronization:" + delay);
        taskFlow.enqueue();
    }

    public static void scheduleError() {
        schedule(NEXT_TRY_IF_ERROR_OCCURRED);
    }

    public static void schedule(HerowSdkSetup setup) {
        schedule(setup.getSchedulingInterval());
    }

}
