/*
 * Task that reads the latest AliveBeaconListChanged from StateManager and reduces its ranged
 * beacons to plain beacons through Tools.extractBeacons. It passes them to the foreground
 * proximity listeners and then to the generic ones.
 */
package com.zenratec.connectplace.beacondetection.cache;

import com.zenratec.connectplace.beacondetection.RangedBeacon;
import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.beacondetection.utils.Tools;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.TaskNeutral;

import java.util.Collections;
import java.util.List;

public class FirePlaceInProximityInForegroundTask extends TaskNeutral {

    @Override
    public void execute() {
        // obtainState is called with an AliveBeaconListChanged holding an empty list; the beacons
        // used are those of the state it returns.
        List<Beacon> beacons = Tools.extractBeacons(StateManager.INSTANCE.obtainState(new AliveBeaconListChanged(Collections.<RangedBeacon>emptyList())));
        BeaconInProximityManager.INSTANCE.firePlaceInProximityInForeground(beacons);
    }
}
