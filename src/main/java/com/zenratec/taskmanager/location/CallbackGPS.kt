/*
 * Pushes a LocationState to StateManager when the GNSS engine starts (true) or stops (false).
 */
package com.zenratec.taskmanager.location

import android.location.GnssStatus
import com.zenratec.taskmanager.states.StateManager

class CallbackGPS : GnssStatus.Callback() {

    override fun onStarted() {
        StateManager.pushState(LocationState(true))
    }

    override fun onStopped() {
        StateManager.pushState(LocationState(false))
    }
}
