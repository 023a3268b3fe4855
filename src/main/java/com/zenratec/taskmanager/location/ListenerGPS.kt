/*
 * Legacy GPS status counterpart of CallbackGPS: a started event pushes LocationState(true) and a
 * stopped event pushes LocationState(false).
 */
package com.zenratec.taskmanager.location

import android.location.GpsStatus
import com.zenratec.taskmanager.states.StateManager

class ListenerGPS : GpsStatus.Listener {

    override fun onGpsStatusChanged(event: Int) {
        // Other events, such as fixes or satellite status, push nothing.
        when (event) {
            GpsStatus.GPS_EVENT_STARTED -> StateManager.pushState(LocationState(true))
            GpsStatus.GPS_EVENT_STOPPED -> StateManager.pushState(LocationState(false))
        }
    }
}
