/*
 * Wires geodetection into the task manager: init first pushes default states, then each private
 * method builds one or two ConditionBuilder rules that tie app states, events and the
 * fine-location permission to a task or task flow. Foreground and background location sources are
 * kept apart by the APPLICATION_FOREGROUND/BACKGROUND states and their matching permission states.
 * Each LocationResultState event fans out to several rules: the nearest-place update, the
 * historic/place/geofence chain, the position notifier and the fuse counter. The fuse counter can
 * in turn push a FuseParametersState, which another rule hands to FireFuseActivationTask.
 */
package com.zenratec.connectplace.geodetection;

import android.Manifest;

import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.geodetection.fuse.FireFuseActivationTask;
import com.zenratec.connectplace.geodetection.fuse.FuseParametersState;
import com.zenratec.connectplace.geodetection.fuse.UpdateFuseStateTask;
import com.zenratec.connectplace.geodetection.geofence.GeofenceCallbackTask;
import com.zenratec.connectplace.geodetection.geofence.GeofenceRegistrationTask;
import com.zenratec.connectplace.geodetection.geofence.state.GeofenceEventState;
import com.zenratec.connectplace.geodetection.location.LastKnowLocationTask;
import com.zenratec.connectplace.geodetection.location.LocationDetectionLauncher;
import com.zenratec.connectplace.geodetection.location.LocationDetectionTask;
import com.zenratec.connectplace.geodetection.location.LocationNotifierTask;
import com.zenratec.connectplace.geodetection.location.LocationUpdateDoneTask;
import com.zenratec.connectplace.geodetection.location.ReceiveGeographicLocationResultTask;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.connectplace.geodetection.parameters.StringParameters;
import com.zenratec.connectplace.geodetection.places.ExitNeedConfirmationState;
import com.zenratec.connectplace.geodetection.places.GeographicPlaceLocationUpdateTask;
import com.zenratec.connectplace.geodetection.places.UpdateHistoricTask;
import com.zenratec.connectplace.geodetection.places.UpdateNearestPlaceStateTask;
import com.zenratec.connectplace.geodetection.places.states.GeographicPlaceLocationUpdated;
import com.zenratec.connectplace.geodetection.places.states.UpdateNearestPlaceState;
import com.zenratec.connectplace.geodetection.update.DelayToNextLocation;
import com.zenratec.connectplace.geodetection.update.UpdateGeographicPlaceLocationTask;
import com.zenratec.taskmanager.conditions.ConditionBuilder;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.ThreadContext;

import static com.zenratec.taskmanager.tasks.TaskFlowKt.taskFlow;

/**
 * Initialize the task flows of the geodetection part
 */
public class GeofenceTasks implements GeodetectionConstants{
    public static void init() {
        // initialStates runs before any rule is built, so the default states are already in the
        // StateManager when the conditions are registered.
        initialStates();
        foregroundLocation();
        lastKnownLocation();
        significantMovement();
        exitConfirmation();
        validPosition();


        // The event-driven rules come after the location sources, and the fuse counter rule is
        // registered first among them.
        updateFuseStateTask();
        locationUpdateTask();
        notifyPosition();
        fireFuseActivationTask();
        saveUpdateGeographicPlaceLocation();
        dispatchGeofencesEvent();
    }

    private static void initialStates() {
        // These are defaults only. The rules below require FOREGROUND_LOCATION_ALLOWED,
        // BACKGROUND_LOCATION_ALLOWED or LOCATION_UPDATE_DONE, and none of those is pushed here.
        StateManager.INSTANCE.pushState(GeodetectionStates.FOREGROUND_LOCATION_DENIED);
        StateManager.INSTANCE.pushState(GeodetectionStates.BACKGROUND_LOCATION_DENIED);
        StateManager.INSTANCE.pushState(GeodetectionStates.FUSE_NOT_TRIGGERED);
        StateManager.INSTANCE.pushState(GeodetectionStates.LOCATION_UPDATE_WAITING);
    }

    /**
     * Configure when to launch location when on foreground and permission is accepted
     * Update the geographic position continuously and launch the place detection from it
     */
    private static void foregroundLocation() {
        // Two actions hang off one condition. The first is a one-shot last-known-location flow
        // with errors routed to GeoDetectionErrorTask. The second is a launcher for
        // FOREGROUND_LOCATION. Unlike the background flow, the last-known read has no repeat.
        new ConditionBuilder()
                .on(GeodetectionStates.APPLICATION_FOREGROUND)
                .on(GeodetectionStates.FOREGROUND_LOCATION_ALLOWED)
                .onPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .execute(
                        taskFlow(new LastKnowLocationTask())
                                .onFail(new GeoDetectionErrorTask())
                                .parameters(new StringParameters("foreground_last_known_provider"))
                                .tag("foregroundLocation: lastKnownLocation")
                )
                .execute(
                        new LocationDetectionLauncher(FOREGROUND_LOCATION)
                ).tag("foregroundLocation: fusedLocation")
                .build();
    }


    /**
     * Call periodically the last know location and update the geographic position
     */
    private static void lastKnownLocation() {
        // Same background conditions as significantMovement, so both run together. The last-known
        // read repeats every Clock.THIRTY_SECONDS_MS and uses its own provider parameter string.
        new ConditionBuilder()
                .on(GeodetectionStates.APPLICATION_BACKGROUND)
                .on(GeodetectionStates.BACKGROUND_LOCATION_ALLOWED)
                .onPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .execute(
                        taskFlow(new LastKnowLocationTask())
                                .onFail(new GeoDetectionErrorTask())
                                .parameters(new StringParameters("background_last_known_provider"))
                                .repeat(Clock.THIRTY_SECONDS_MS)
                                .tag("lastKnownLocation : LastKnowLocationTask 30s")
                ).tag("lastKnownLocation : LastKnowLocationTask 30s")
                .build();
    }

    /**
     * Starts a LocationDetectionLauncher in SIGNIFICANT_MOVEMENT mode under the same background
     * states and permission as lastKnownLocation. It has no onFail handler and no repeat.
     */
    private static void significantMovement() {
        new ConditionBuilder()
                .on(GeodetectionStates.APPLICATION_BACKGROUND)
                .on(GeodetectionStates.BACKGROUND_LOCATION_ALLOWED)
                .onPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .execute(
                        new LocationDetectionLauncher(SIGNIFICANT_MOVEMENT)
                )
                .tag("significantMovement : SIGNIFICANT_MOVEMENT location")
                .build();
    }

    /**
     * On exit event, add something to the notification panel if the smartphone is in background
     */
    private static void exitConfirmation() {
        // Fires only on an ExitNeedConfirmationState event while FUSE_NOT_TRIGGERED is present.
        // The detection runs in the FOREGROUND_NOTIFICATION thread context with the one-time
        // notification parameters.
        new ConditionBuilder()
                .onEvent(ExitNeedConfirmationState.class)
                .on(GeodetectionStates.APPLICATION_BACKGROUND)
                .on(GeodetectionStates.BACKGROUND_LOCATION_ALLOWED)
                .on(GeodetectionStates.FUSE_NOT_TRIGGERED)
                .onPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .execute(
                        taskFlow(new LocationDetectionTask(), ThreadContext.FOREGROUND_NOTIFICATION)
                                .onFail(new GeoDetectionErrorTask())
                                .parameters(ONE_TIME_FOREGROUND_NOTIFICATION_LOCATION)
                                .tag("exitConfirmation : ONE_TIME_FOREGROUND_NOTIFICATION_LOCATION")
                ).tag("exitConfirmation : ONE_TIME_FOREGROUND_NOTIFICATION_LOCATION")
                .build();
    }

    /**
     * When the nearest place is updated in background, a one-time location with a foreground
     * notification is scheduled
     */
    private static void validPosition() {
        // This rule has no state filter, so every LocationResultState, valid or not, goes to
        // UpdateNearestPlaceStateTask.
        new ConditionBuilder()
                .onEvent(LocationResultState.class)
                .execute(new UpdateNearestPlaceStateTask())
                .build();

        // Listens for UpdateNearestPlaceState and also requires LOCATION_UPDATE_DONE, which
        // initialStates replaces with LOCATION_UPDATE_WAITING at start. The one-time detection is
        // delayed by DelayToNextLocation instead of running at once.
        new ConditionBuilder()
                .onEvent(UpdateNearestPlaceState.class)
                .on(GeodetectionStates.APPLICATION_BACKGROUND)
                .on(GeodetectionStates.BACKGROUND_LOCATION_ALLOWED)
                .on(GeodetectionStates.FUSE_NOT_TRIGGERED)
                .on(GeodetectionStates.LOCATION_UPDATE_DONE)
                .onPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .execute(
                        taskFlow(new LocationDetectionTask(), ThreadContext.FOREGROUND_NOTIFICATION)
                                .onFail(new GeoDetectionErrorTask())
                                .scheduleIn(new DelayToNextLocation())
                                .parameters(ONE_TIME_FOREGROUND_NOTIFICATION_LOCATION)
                                .tag("validPosition : ONE_TIME_FOREGROUND_NOTIFICATION_LOCATION")
                ).tag("validPosition : ONE_TIME_FOREGROUND_NOTIFICATION_LOCATION")
                .build();
    }

    /**
     * On a valid location, update the historic, the geographic place locations
     * and the geofence registration
     */
    private static void locationUpdateTask() {
        // Runs only on valid location results. The steps chain through then() in a fixed order:
        // receive the result, update the historic, update place locations, mark the update done,
        // and finally register geofences. The whole flow is notCancelable and shares a single
        // onFail handler.
        new ConditionBuilder()
                .onEvent(LocationResultState.class, GeodetectionStates.GEOGRAPHIC_LOCATION_VALID)
                .execute(
                        taskFlow(new ReceiveGeographicLocationResultTask())
                                .then(new UpdateHistoricTask())
                                .then(new UpdateGeographicPlaceLocationTask())
                                .then(new LocationUpdateDoneTask())
                                .then(new GeofenceRegistrationTask())
                                .onFail(new GeoDetectionErrorTask())
                                .notCancelable()
                                .tag("locationUpdateTask")
                ).tag("locationUpdateTask")
                .build();
    }

    /**
     * Notification send.
     */
    private static void notifyPosition() {
        ConditionBuilder locationNotifierCondition = new ConditionBuilder();

        // AndroidVersions.atLeastOreo picks which of the two rule shapes is built. The tag and
        // build calls below apply to whichever one was chosen.
        if (AndroidVersions.atLeastOreo) {
            // From Oreo, the notifier runs only on a valid location and cannot be cancelled
            locationNotifierCondition
                    .onEvent(LocationResultState.class, GeodetectionStates.GEOGRAPHIC_LOCATION_VALID)
                    .execute(
                            taskFlow(new LocationNotifierTask()).notCancelable()
                    );
        } else {
            // Below Oreo, the notifier runs on every LocationResultState, whether valid or not, as
            // a plain task with no notCancelable flag.
            locationNotifierCondition
                    .onEvent(LocationResultState.class)
                    .execute(
                            new LocationNotifierTask()
                    );
        }
        locationNotifierCondition
                .tag("notifyPosition : LocationNotifierTask")
                .build();
    }

    /**
     * Feeds each valid location result to FuseLocationsManager through UpdateFuseStateTask. Once
     * its updatesCounter reaches maxAuthorizedUpdates (default 200), the manager pushes
     * FuseParametersState.
     */
    private static void updateFuseStateTask() {
        new ConditionBuilder()
                .onEvent(LocationResultState.class, GeodetectionStates.GEOGRAPHIC_LOCATION_VALID)
                .execute(
                        new UpdateFuseStateTask()
                )
                .tag("updateFuseStateTask ")
                .build();
    }

    /**
     * Catches the FuseParametersState that FuseLocationsManager pushes when the fuse trips.
     * FireFuseActivationTask then passes it on to GeoDetectionManager.fireFuseActivation.
     */
    private static void fireFuseActivationTask() {
        new ConditionBuilder()
                .onEvent(FuseParametersState.class)
                .execute(
                        new FireFuseActivationTask()
                )
                .tag("fireFuseActivationTask : FireFuseActivationTask")
                .build();
    }

    /**
     * Handles GeographicPlaceLocationUpdated events with GeographicPlaceLocationUpdateTask, with
     * failures going to GeoDetectionErrorTask.
     */
    private static void saveUpdateGeographicPlaceLocation() {
        new ConditionBuilder()
                .onEvent(GeographicPlaceLocationUpdated.class)
                .execute(
                        taskFlow(new GeographicPlaceLocationUpdateTask())
                                .onFail(new GeoDetectionErrorTask())
                                .tag("saveUpdateGeographicPlaceLocation")
                )
                .tag("saveUpdateGeographicPlaceLocation")
                .build();
    }

    /**
     * Routes GeofenceEventState events to GeofenceCallbackTask. Unlike most flows here, this one
     * has no onFail handler.
     */
    private static void dispatchGeofencesEvent() {
        new ConditionBuilder()
                .onEvent(GeofenceEventState.class)
                .execute(
                        taskFlow(new GeofenceCallbackTask())
                ).tag("dispatchGeofencesEvent")
                .build();
    }
}
