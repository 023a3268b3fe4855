/*
 * Reads the connectivity broadcast and pushes the resulting NetworkState, waking TaskManager only
 * when the network is up.
 */
package com.zenratec.taskmanager.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zenratec.taskmanager.states.StateManager
import com.zenratec.taskmanager.tasks.TaskManager
import com.zenratec.taskmanager.tools.debugTaskVerbose

class NetworkStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Missing extras default to false, so a broadcast without them counts as connected; a
        // failover or no-connectivity flag counts as disconnected.
        val isFailOver = intent.getBooleanExtra("isFailover", false)
        val noConnectivity = intent.getBooleanExtra("noConnectivity", false)

        debugTaskVerbose("Network : NetworkStateReceiver.onReceive failOver=$isFailOver noConnectivity=$noConnectivity")


        if (!isFailOver && !noConnectivity) {
            StateManager.pushState(NetworkState(true))
            TaskManager.wakeUp()
        } else {
            StateManager.pushState(NetworkState(false))
        }
    }
}
