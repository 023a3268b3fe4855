/*
 * Pushes the starting GreedyConsumerState, which needs the application context to read the power
 * profile.
 */
package com.zenratec.connectplace.beacondetection.task;

import com.zenratec.connectplace.common.battery.PowerProfile;
import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.TaskNeutral;

public class InitialStatesNeedContext extends TaskNeutral {

    private static final int MAX_AUTHORIZED_AVERAGE_POWER = 10;

    @Override
    public void execute() {
        greedyConsumerState();
    }

    private void greedyConsumerState() {
        // Before Oreo the device is never marked greedy.
        if (!AndroidVersions.atLeastOreo) {
            StateManager.INSTANCE.pushState(new GreedyConsumerState(false));
        } else {
            PowerProfile powerProfile = new PowerProfile(applicationContext());
            double averagePower = powerProfile.getAveragePower("bluetooth.controller.rx");
            // The test is strictly greater than 10: a Bluetooth controller receive power of 12
            // marks the device greedy, while exactly 10 does not.
            if (averagePower > MAX_AUTHORIZED_AVERAGE_POWER) {
                StateManager.INSTANCE.pushState(new GreedyConsumerState(true));
            } else {
                StateManager.INSTANCE.pushState(new GreedyConsumerState(false));
            }
        }
    }
}
