/*
 * Turns device idle-mode change broadcasts into a NetworkAllowState pushed to StateManager.
 */
package com.zenratec.taskmanager.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager

import com.zenratec.taskmanager.states.StateManager

class NetworkAllowStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        // The intent is ignored and the current idle mode is queried instead; before Android M,
        // which has no idle mode, network is allowed.
        val allow = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val pm = context.getSystemService(PowerManager::class.java)!!
            !pm.isDeviceIdleMode
        } else {
            true
        }

        StateManager.pushState(NetworkAllowState(allow))
    }
}
