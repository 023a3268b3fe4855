/*
 * Wraps a BeaconDetectionManager built from the initializer's data holder, permission checker and
 * application context, an AppleBeaconParser and the shared BluetoothManager instance. The
 * constructor first initializes the task manager with the application, then builds the detection
 * manager and attaches the initializer's proximity health check manager. Parameter updates, place
 * registrations and resets all pass straight through to that one manager, and the manager is also
 * exposed to callers.
 */
package com.zenratec.herow.detection;

import android.app.Application;

import com.zenratec.connectplace.beacondetection.BeaconDetectionManager;
import com.zenratec.connectplace.beacondetection.parameterupdater.BeaconDetectionParameter;
import com.zenratec.connectplace.common.content.detection.PlaceInProximity;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.connectplace.common.utils.bluetooth.BluetoothManager;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.model.parser.AppleBeaconParser;
import com.zenratec.taskmanager.tasks.TaskManagerKt;

public class HerowBeaconManager implements ParameterUpdater<BeaconDetectionParameter>, Reset {

    private static final String TAG = "HerowBeaconManager";

    private final BeaconDetectionManager beaconDetectionManager;

    public HerowBeaconManager(final HerowInitializer initializer) {
        // The cast throws ClassCastException if the initializer's context is not an Application;
        // this call comes before the builder, so it runs first.
        TaskManagerKt.initializeTaskManager((Application) initializer.getApplicationContext());

        BeaconDetectionManager.Builder builder = new BeaconDetectionManager.Builder();
        beaconDetectionManager = builder
                .setDataHolder(initializer.getDataHolder())
                .setBeaconParser(new AppleBeaconParser())
                .setBluetoothManager(BluetoothManager.getInstance())
                .setPermissionChecker(initializer.getPermissionChecker())
                .build(initializer.getApplicationContext());
        // The health check manager is attached after build rather than through the builder.
        beaconDetectionManager.setProximityHealthCheckManager(initializer.getProximityHealthCheckManager());
    }


    public BeaconDetectionManager getBeaconDetectionManager() {
        return beaconDetectionManager;
    }

    @Override
    public void updateParameters(BeaconDetectionParameter beaconDetectionParameter) {
        // A null parameter object is ignored, so the manager keeps its current parameters.
        if (beaconDetectionParameter != null) {
            beaconDetectionManager.updateParameters(beaconDetectionParameter);
        }
    }

    public void registerPlaceInProximity(PlaceInProximity placeInProximity) {
        beaconDetectionManager.registerPlaceInProximity(placeInProximity);
    }

    @Override
    public void reset() {
        // The reset reaches the wrapped detection manager only; this wrapper keeps no state of its
        // own.
        beaconDetectionManager.reset();
    }

}
