package com.zenratec.connectplace.beacondetection.task;

import com.zenratec.connectplace.beacondetection.cache.AliveBeacons;
import com.zenratec.taskmanager.tasks.TaskNeutral;

public class CancelCheckAliveTimeoutTask extends TaskNeutral {

    @Override
    public void execute() {
        // Runs first when the alive beacon list changes: the pending check-alive timeout is
        // dropped and a new one is armed for the beacons still alive, so they leave the list when
        // they stop being seen.
        AliveBeacons.INSTANCE.nextCheckAlive(false);
    }
}
