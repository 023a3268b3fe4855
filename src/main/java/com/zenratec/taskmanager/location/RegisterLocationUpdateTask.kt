/*
 * Pushes one LocationState with the current availability, then registers CallbackGPS (API 24 and
 * later, run on backgroundHandler) or ListenerGPS (older) so later GPS engine starts and stops
 * push further states.
 */
package com.zenratec.taskmanager.location

import android.content.Context
import android.location.LocationManager
import android.os.Build
import com.zenratec.taskmanager.states.StateManager
import com.zenratec.taskmanager.tasks.TaskNeutral
import com.zenratec.taskmanager.tasks.backgroundHandler

class RegisterLocationUpdateTask : TaskNeutral()
{
    override fun execute()
    {
        val locationManager = applicationContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Pushes the current availability before listening; before P, location counts as available
        // when any provider other than the passive one is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            // On P and later the single system switch decides; before P, for example, only the
            // passive provider enabled gives false, and enabling gps as well gives true.
            StateManager.pushState(LocationState(locationManager.isLocationEnabled))
        else
            StateManager.pushState(LocationState(locationManager.allProviders.any { provider -> provider != LocationManager.PASSIVE_PROVIDER && locationManager.isProviderEnabled(provider) }))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locationManager.registerGnssStatusCallback(CallbackGPS(), backgroundHandler)
        else
            @Suppress("DEPRECATION")
            locationManager.addGpsStatusListener(ListenerGPS())
    }
}
