package com.zenratec.connectplace.beacondetection.cache;

import com.zenratec.taskmanager.tasks.TaskNeutral;

/**
 * Task that checks if some beacons are still alive.
 *
 * @see com.zenratec.connectplace.beacondetection.cache.AliveBeacons
 * @see com.zenratec.connectplace.beacondetection.RangedBeacon#isExpired()
 */

public class CheckAliveTimeOutTask extends TaskNeutral {

    @Override
    public void execute() {
        // Purges expired beacons, then either pushes the new list or schedules the next check.
        AliveBeacons.INSTANCE.publishBeaconsList();
    }
}
