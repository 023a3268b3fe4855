package com.zenratec.connectplace.beacondetection.task;

import com.zenratec.taskmanager.tasks.TaskNeutral;

public class CancelCheckAliveTimeoutTask extends TaskNeutral {

    @Override
    public void execute() {
        // Runs first when the alive beacon list changes, dropping the pending check-alive timeout.
        Tasks.cancelCheckAliveTimeOut();
    }
}
