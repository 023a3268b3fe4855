/*
 * Bridges the system's default-network callbacks into the state stream: each event pushes a
 * NetworkState, true when a network becomes available and false when it is lost or none can be
 * found.
 */
package com.zenratec.taskmanager.network

import android.net.ConnectivityManager
import android.net.Network

import com.zenratec.taskmanager.states.StateManager
import com.zenratec.taskmanager.tools.debugTaskVerbose

object InternalNetworkCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        debugTaskVerbose("Network : InternalNetworkCallback.onAvailable")
        StateManager.pushState(NetworkState(true))
    }

    override fun onLost(network: Network) {
        debugTaskVerbose("Network : InternalNetworkCallback.onLost")
        StateManager.pushState(NetworkState(false))
    }

    /**
     * Reported as no network, the same as a loss.
     */
    override fun onUnavailable() {
        debugTaskVerbose("Network : InternalNetworkCallback.onUnavailable")
        StateManager.pushState(NetworkState(false))
    }
}
