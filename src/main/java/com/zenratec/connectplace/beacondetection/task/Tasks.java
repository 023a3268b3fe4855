/*
 * Wires beacon detection into the task manager. Loading the class runs init(), which pushes the
 * starting states and registers every condition that reacts to scan results, scanning changes, app
 * and screen state, and alive beacon list changes. The static methods give other classes the
 * check-alive timeout, a delayed Bluetooth re-enable and the greedy flag. The check-alive flow is
 * the only mutable field, kept so the flow can be cancelled.
 */
package com.zenratec.connectplace.beacondetection.task;

import android.bluetooth.BluetoothAdapter;

import com.zenratec.connectplace.beacondetection.RegionsEmptyState;
import com.zenratec.connectplace.beacondetection.cache.AliveBeaconListChanged;
import com.zenratec.connectplace.beacondetection.cache.CheckAliveTimeOutTask;
import com.zenratec.connectplace.beacondetection.cache.FirePlaceInProximityInBackgroundTask;
import com.zenratec.connectplace.beacondetection.cache.FirePlaceInProximityInForegroundTask;
import com.zenratec.connectplace.beacondetection.cache.FireRangeNotifierTask;
import com.zenratec.connectplace.beacondetection.scanner.BluetoothScanningState;
import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothScanResultsState;
import com.zenratec.connectplace.beacondetection.utils.BluetoothEnableState;
import com.zenratec.taskmanager.conditions.ConditionBuilder;
import com.zenratec.taskmanager.screen.ScreenOnState;
import com.zenratec.taskmanager.states.ApplicationForegroundState;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.DummyTask;
import com.zenratec.taskmanager.tasks.TaskFlow;
import com.zenratec.taskmanager.tasks.TaskFlowKt;
import com.zenratec.taskmanager.tasks.ThreadContext;
import com.zenratec.taskmanager.tools.ConstantsKt;
import com.zenratec.taskmanager.tools.NoParameter;

public class Tasks {
    /**
     * Latest scheduled check-alive flow; null until startCheckAliveTimeOut first runs.
     */
    private static TaskFlow<NoParameter, NoParameter> checkAliveTimeOutTaskFlow;
    /**
     * Shared by the foreground ranging repeat and the delayed Bluetooth re-enable.
     */
    private static final long RANGING_REPORT_TIME = 1024; //1024ms, about once per second in foreground

    /**
     * Starting states are pushed before any condition is registered.
     */
    private static void init() {
        initialStates();
        scanResultTreatment();
        reportRanging();
        reportBeaconListChange();
        scanningStopLapsTime();
        notifyRangeNotifiers();
        startScanning();
    }
    private static void initialStates() {
        StateManager.INSTANCE.pushState(new RegionsEmptyState(true));
        StateManager.INSTANCE.pushState(new BluetoothScanningState(false));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without an adapter is recorded as Bluetooth disabled, which keeps the
        // startScanning condition from matching.
        boolean isEnabled = adapter != null && adapter.isEnabled();
        StateManager.INSTANCE.pushState(new BluetoothEnableState(isEnabled));
        // The greedy state needs a context, so it is computed in a queued task rather than pushed
        // here.
        TaskFlowKt.taskFlow(new InitialStatesNeedContext()).enqueue();
    }

    /**
     * Each scan result event runs ScanResultTreatmentTask.
     */
    private static void scanResultTreatment(){
        new ConditionBuilder()
                .onEvent(BluetoothScanResultsState.class)
                .execute(new ScanResultTreatmentTask())
                .tag("scanResultTreatmentBuilder")
                .build();
    }

    private static void reportRanging() {
        // While regions are non-empty and the app is in the foreground, foreground proximity is
        // reported on the main thread every 1024 ms.
        new ConditionBuilder()
                .on(new RegionsEmptyState(false))
                .on(new ApplicationForegroundState(true))
                .execute(TaskFlowKt.taskFlow(new FirePlaceInProximityInForegroundTask(), ThreadContext.MAIN_THREAD)
                        .repeat(RANGING_REPORT_TIME)
                        .tag("reportRanging"))
                .tag("reportRanging")
                .build();
    }

    /**
     * Re-arms the check-alive timeout for the new list first, then fires the foreground or background
     * proximity task; the two thenIf states exclude each other.
     */
    private static void reportBeaconListChange() {
        new ConditionBuilder()
                .onEvent(AliveBeaconListChanged.class)
                .execute(TaskFlowKt.taskFlow(new CancelCheckAliveTimeoutTask())
                        .thenIf(new ApplicationForegroundState(true), new FirePlaceInProximityInForegroundTask(), ThreadContext.MAIN_THREAD)
                        .thenIf(new ApplicationForegroundState(false), new FirePlaceInProximityInBackgroundTask(), ThreadContext.MAIN_THREAD)
                        .tag("reportBeaconListChange"))
                .tag("reportBeaconListChange")
                .build();
        // Turning the screen on reports proximity again through the same pair of thenIf branches;
        // DummyTask heads this flow, which is given NO_PARAMETER explicitly.
        new ConditionBuilder()
                .on(new ScreenOnState(true))
                .execute(TaskFlowKt.taskFlow(new DummyTask())
                        .thenIf(new ApplicationForegroundState(true), new FirePlaceInProximityInForegroundTask(), ThreadContext.MAIN_THREAD)
                        .thenIf(new ApplicationForegroundState(false), new FirePlaceInProximityInBackgroundTask(), ThreadContext.MAIN_THREAD)
                        .parameters(ConstantsKt.getNO_PARAMETER())
                        .tag("reportBeaconListChange screen on"))
                .tag("reportBeaconListChange screen on")
                .build();
    }

    /**
     * Every scanning start or stop event goes to ScanningStopLapsTime.
     */
    private static void scanningStopLapsTime() {
        new ConditionBuilder()
                .onEvent(BluetoothScanningState.class)
                .execute(ScanningStopLapsTime.INSTANCE)
                .tag("scanningStopLapsTime")
                .build();
    }

    /**
     * A second, separate condition on the same alive-list event, so range notifiers are told
     * independently of the proximity flows.
     */
    private static void notifyRangeNotifiers() {
        new ConditionBuilder()
                .onEvent(AliveBeaconListChanged.class)
                .execute(TaskFlowKt.taskFlow(new FireRangeNotifierTask()).tag("notifyRangeNotifiers"))
                .tag("notifyRangeNotifiers")
                .build();
    }

    /**
     * Scanning starts on an app foreground or background event accepted by StartScanningValidator,
     * and only while regions are non-empty and Bluetooth is enabled.
     */
    private static void startScanning() {
        new ConditionBuilder()
                .onEvent(ApplicationForegroundState.class, new StartScanningValidator())
                .on(new RegionsEmptyState(false))
                .on(new BluetoothEnableState(true))
                .execute(new ScanLauncher())
                .tag("startScanning")
                .build();
    }

    static {
        // Runs once, when the class is first initialized.
        init();
    }

    public static void startCheckAliveTimeOut(long timeOut) {
        // Example: a 5000 ms timeout fires CheckAliveTimeOutTask after 5016 ms.
        checkAliveTimeOutTaskFlow = TaskFlowKt.taskFlow(new CheckAliveTimeOutTask())
                .scheduleIn(timeOut + 16) //add a 16ms margin
                .tag("startCheckAliveTimeOut")
                .enqueue();
    }

    public static void cancelCheckAliveTimeOut() {
        // There is nothing to cancel before the first timeout has been scheduled.
        if (checkAliveTimeOutTaskFlow != null) {
            checkAliveTimeOutTaskFlow.cancel();
        }
    }

    public static void enableBluetoothDelayed() {
        TaskFlowKt.taskFlow(new EnableBluetoothTask())
                .scheduleIn(RANGING_REPORT_TIME)
                .tag("enableBluetoothDelayed")
                .enqueue();
    }
    public static boolean deviceIsGreedyConsumer(){
        GreedyConsumerState greedy = StateManager.INSTANCE.obtainState(new GreedyConsumerState(true));
        return greedy.greedy;
    }

    /**
     * Its body is empty; calling it initializes the class, which runs the static block and so
     * init().
     */
    public static void initialize() {

    }
}
