/*
 * Records whether a network is available, as a parcelable State that InternalNetworkCallback and
 * NetworkStateReceiver push to StateManager.
 */
package com.zenratec.taskmanager.network

import android.os.Parcel
import android.os.Parcelable

import com.zenratec.taskmanager.states.State

class NetworkState( val networkAvailable: Boolean): State {
    override fun writeToParcel(destination: Parcel, flags: Int) {
        // Stored as one byte, 1 for available and 0 otherwise; createFromParcel treats any byte
        // above 0 as available.
        destination.writeByte(if(networkAvailable) 1.toByte() else 0.toByte())
    }

    /**
     * Two NetworkState values are equal when their flags match, so a repeated true equals the
     * earlier one.
     */
    override fun equals(other: Any?): Boolean {

        if(this === other)
            return true

        return when (other) {
            is NetworkState -> networkAvailable == other.networkAvailable
            else -> false
        }
    }

    override fun hashCode(): Int {
        return Integer.valueOf(if (networkAvailable) 1 else 0)
    }

    override fun toString(): String {
        return if (networkAvailable) "Network available" else "Network disabled"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NetworkState> {
        override fun createFromParcel(parcel: Parcel): NetworkState {
            return NetworkState(parcel.readByte() > 0)
        }

        override fun newArray(size: Int): Array<NetworkState?> {
            return arrayOfNulls(size)
        }
    }
}
