/*
 * Holds whether the device currently lets the app use the network, as a parcelable State carried
 * by StateManager; NetworkAllowStateReceiver creates it from the device idle mode.
 */
package com.zenratec.taskmanager.network

import android.os.Parcel
import android.os.Parcelable

import com.zenratec.taskmanager.states.State
import com.zenratec.taskmanager.tools.compatReadBoolean
import com.zenratec.taskmanager.tools.compatWriteBoolean

class NetworkAllowState(val networkAvailableAllowState: Boolean): State {


    /**
     * Writes the single flag, which createFromParcel must read back with the matching compat
     * reader.
     */
    override fun writeToParcel(destination: Parcel, flags: Int) {
        destination.compatWriteBoolean(networkAvailableAllowState)
    }

    override fun equals(other: Any?): Boolean {

        if(this === other)
            return true

        return when (other) {
            is NetworkAllowState -> networkAvailableAllowState == other.networkAvailableAllowState
            else -> false
        }
    }
    
    /**
     * Equal states share a hash: allowed hashes to 1 and forbidden to 0.
     */
    override fun hashCode(): Int {
        return Integer.valueOf(if (networkAvailableAllowState) 1 else 0)
    }
    
    override fun toString(): String {
        return if (networkAvailableAllowState) "Network allowed" else "Network forbidden"
    }
    
    override fun describeContents(): Int {
        return 0
    }
    
    companion object CREATOR : Parcelable.Creator<NetworkAllowState> {
        override fun createFromParcel(parcel: Parcel): NetworkAllowState {
            return NetworkAllowState(parcel.compatReadBoolean())
        }
        
        override fun newArray(size: Int): Array<NetworkAllowState?> {
            return arrayOfNulls(size)
        }
    }
    
}
