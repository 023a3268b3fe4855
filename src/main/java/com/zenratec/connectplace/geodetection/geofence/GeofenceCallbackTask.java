/*
 * Passes each geofence event to every registered listener. Callbacks live in one static list that
 * all instances share. Registering, unregistering and the loop in execute all lock on the class
 * object. execute reads the latest GeofenceEventState and hands its trigger location and status to
 * each callback. It then always reports success with no output parameter.
 */
package com.zenratec.connectplace.geodetection.geofence;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.geofence.state.GeofenceEventState;
import com.zenratec.connectplace.geodetection.model.interfaces.GeofencingCallback;
import com.zenratec.taskmanager.states.StatesList;
import com.zenratec.taskmanager.states.TaskStates;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.ConstantsKt;
import com.zenratec.taskmanager.tools.NoParameter;

import java.util.ArrayList;
import java.util.List;

public class GeofenceCallbackTask extends TaskStates<NoParameter> {
    private static final String TAG = GeofenceCallbackTask.class.getSimpleName();
    /**
     * Duplicates are allowed: a callback registered twice is called twice per event, and one
     * unregister removes only its first occurrence.
     */
    private static final List<GeofencingCallback> geofencingCallbackList = new ArrayList<>();

    public static synchronized void registerGeofencingCallback(GeofencingCallback geofencingCallback) {
        geofencingCallbackList.add(geofencingCallback);
    }

    public static synchronized void unregisterGeofencingCallback(GeofencingCallback geofencingCallback) {
        geofencingCallbackList.remove(geofencingCallback);
    }

    @Override
    public TaskResult<NoParameter> execute(StatesList states) {
        final GeofenceEventState geofenceEventState = states.obtainState(GeofenceEventState.class);

        Logger.d(TAG, "geofenceEventState: " + geofenceEventState);

        synchronized (GeofenceCallbackTask.class) {
            // The loop runs over a copy. A callback that registers or unregisters during the call
            // runs on the thread that already holds the lock, so it goes through without
            // disturbing the iteration.
            for (GeofencingCallback geofencingCallback : new ArrayList<>(geofencingCallbackList)) {
                geofencingCallback.onGeofencingEvent(geofenceEventState.getTriggerLocation(), geofenceEventState.getGeofenceEventStatus());
            }
        }

        return TaskResult.Companion.taskSucceed(ConstantsKt.getNO_PARAMETER());
    }
}
