/*
 * Task that takes the ranged beacons of the latest AliveBeaconListChanged state and hands them to
 * RangeNotifierManager, which groups them by active region for each notifier.
 */
package com.zenratec.connectplace.beacondetection.cache;

import com.zenratec.connectplace.beacondetection.RangedBeacon;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.TaskNeutral;

import java.util.Collections;
import java.util.List;

public class FireRangeNotifierTask extends TaskNeutral {

    @Override
    public void execute() {
        // Unlike the proximity tasks, this passes the RangedBeacon entries as they are; filtering
        // by region happens in notifyRangeNotifiers.
        List<RangedBeacon> beacons = StateManager.INSTANCE.obtainState(new AliveBeaconListChanged(Collections.<RangedBeacon>emptyList())).beacons();
        RangeNotifierManager.INSTANCE.notifyRangeNotifiers(beacons);
    }
}
