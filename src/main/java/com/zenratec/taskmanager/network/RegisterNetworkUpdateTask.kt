/*
 * Task that starts network tracking: it registers a new NetworkStateReceiver for the connectivity
 * broadcast on every version, and from Android O on it also registers InternalNetworkCallback on
 * the default network.
 */
package com.zenratec.taskmanager.network

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build

import com.zenratec.taskmanager.tasks.TaskNeutral
import com.zenratec.taskmanager.tasks.backgroundHandler

class RegisterNetworkUpdateTask : TaskNeutral() {

    override fun execute() {
        val context = applicationContext()
        val networkStateReceiver = NetworkStateReceiver()

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Callback events are delivered on backgroundHandler; on O and later both this
            // callback and the receiver push NetworkState.
            connectivityManager.registerDefaultNetworkCallback(
                InternalNetworkCallback,
                backgroundHandler
            )
        }

        context.registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

}
