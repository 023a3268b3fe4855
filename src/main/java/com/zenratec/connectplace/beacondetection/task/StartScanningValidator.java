package com.zenratec.connectplace.beacondetection.task;

import com.zenratec.taskmanager.conditions.Validator;
import com.zenratec.taskmanager.states.ApplicationForegroundState;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tools.ToolsKt;

/**
 * StartScanningValidator accepts an ApplicationForegroundState update unless the device
 * is a greedy bluetooth consumer and the screen is off.
 */
public class StartScanningValidator implements Validator<ApplicationForegroundState> {
    @Override
    public boolean validate(ApplicationForegroundState update) {
        GreedyConsumerState greedy = StateManager.INSTANCE.obtainState(new GreedyConsumerState(false));
        boolean screenIsOn = ToolsKt.getScreenIsOn();
        return (!greedy.greedy || screenIsOn);
    }
}
