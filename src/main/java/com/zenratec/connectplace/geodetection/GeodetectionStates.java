/*
 * Shared state instances for the task manager, one true and one false instance per state type:
 * foreground and background location permission, fuse triggering, geographic location validity and
 * location update completion. It extends TaskManagerConstants, so any type that implements it also
 * gets those constants in scope.
 */
package com.zenratec.connectplace.geodetection;

import com.zenratec.connectplace.geodetection.fuse.FuseState;
import com.zenratec.connectplace.geodetection.helper.ValidityGeographicLocationCheck;
import com.zenratec.connectplace.geodetection.location.state.BackgroundLocationAllowed;
import com.zenratec.connectplace.geodetection.location.state.ForegroundLocationAllowed;
import com.zenratec.connectplace.geodetection.location.state.LocationUpdateDoneState;
import com.zenratec.taskmanager.tools.TaskManagerConstants;

public interface GeodetectionStates extends TaskManagerConstants {
    /**
     * Each pair is created once and reused, and code that emits or checks these states can refer
     * to these constants instead of constructing new instances.
     */
    ForegroundLocationAllowed FOREGROUND_LOCATION_ALLOWED = new ForegroundLocationAllowed(true);
    ForegroundLocationAllowed FOREGROUND_LOCATION_DENIED = new ForegroundLocationAllowed(false);

    BackgroundLocationAllowed BACKGROUND_LOCATION_ALLOWED = new BackgroundLocationAllowed(true);
    BackgroundLocationAllowed BACKGROUND_LOCATION_DENIED = new BackgroundLocationAllowed(false);


    FuseState FUSE_TRIGGERED = new FuseState(true);
    FuseState FUSE_NOT_TRIGGERED = new FuseState(false);

    ValidityGeographicLocationCheck GEOGRAPHIC_LOCATION_VALID = new ValidityGeographicLocationCheck(true);
    ValidityGeographicLocationCheck GEOGRAPHIC_LOCATION_INVALID = new ValidityGeographicLocationCheck(false);

    /**
     * Within each pair, the only difference is the boolean passed to the constructor; here true
     * marks the update as done and false marks it as waiting.
     */
    LocationUpdateDoneState LOCATION_UPDATE_DONE = new LocationUpdateDoneState(true);
    LocationUpdateDoneState LOCATION_UPDATE_WAITING = new LocationUpdateDoneState(false);

}
