/*
 * Builds task-manager conditions that trigger a short Bluetooth beacon scan. Four conditions
 * (motion event, screen on, location result, app in foreground) each require that Bluetooth is not
 * already scanning. When met, they run a flow that starts a scan and schedules its stop SCAN_TIME
 * later. A fifth condition runs CollectBeaconTask whenever scan results arrive. Every tag carries
 * the condition name, so the four flows stay distinct.
 */
package com.zenratec.herow.detection.ble;

import com.zenratec.connectplace.beacondetection.scanner.BluetoothScanningState;
import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothScanResultsState;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.taskmanager.conditions.ConditionBuilder;
import com.zenratec.taskmanager.motion.MotionState;
import com.zenratec.taskmanager.screen.ScreenOnState;
import com.zenratec.taskmanager.states.ApplicationForegroundState;
import com.zenratec.taskmanager.tasks.TaskFlow;
import com.zenratec.taskmanager.tasks.TaskFlowKt;
import com.zenratec.taskmanager.tools.NoParameter;

import java.util.concurrent.atomic.AtomicBoolean;

public class BleTasks {
    /**
     * Delay handed to scheduleIn between starting a scan and stopping it.
     */
    public static final long SCAN_TIME = 3000L;

    public final static ConditionBuilder MOTION_CONDITITION =
            startStopConditionBuilder("MotionChanged").onEvent(MotionState.class);

    public final static ConditionBuilder SCREEN_CONDITITION =
            startStopConditionBuilder("ScreenOn").on(new ScreenOnState(true));

    public final static ConditionBuilder LOCATION_CONDITION =
            startStopConditionBuilder("Location").onEvent(LocationResultState.class);

    public final static ConditionBuilder FOREGROUND_CONDITION =
            startStopConditionBuilder("Foreground").on(new ApplicationForegroundState(true));

    public final static ConditionBuilder COLLECT_SCAN_CONDITION = new ConditionBuilder()
            .onEvent(BluetoothScanResultsState.class)
            .execute(new CollectBeaconTask())
            .tag("CollectBeaconTask");

    private static final AtomicBoolean bleStarted = new AtomicBoolean(false);

    // Starts a scan, then stops it after SCAN_TIME
    private static TaskFlow<NoParameter, NoParameter> startStopCanTaskFlow(String conditionName) {

        // The stop flow is chained with then, so it is scheduled only after the start task runs.
        // For "Location" the tags become "StartBeaconTask_Location" and "StopBeaconTask_Location".
        return TaskFlowKt.taskFlow(new StartBeaconTask())
                .then(TaskFlowKt.taskFlow(new StopBeaconTask()).scheduleIn(SCAN_TIME).tag("StopBeaconTask_" + conditionName))
                .tag("StartBeaconTask_" + conditionName);
    }

    private static ConditionBuilder startStopConditionBuilder(String name) {
        // Guarding on BluetoothScanningState(false) keeps a trigger from starting a second scan
        // while one is running. The tag has no separator, for example "startStopCanTaskLocation".
        return new ConditionBuilder()
                .on(new BluetoothScanningState(false))
                .execute(startStopCanTaskFlow(name))
                .tag("startStopCanTask" + name);
    }
}
