/*
 * Parcelable state recording whether location is available; RegisterLocationUpdateTask and the GPS
 * callbacks push it to StateManager. Writing stores one byte, 1 or 0, and CREATOR reads it back
 * with any positive byte meaning available. Equality and hash depend only on the flag, so two
 * instances with the same value compare equal.
 */
package com.zenratec.taskmanager.location

import android.os.Parcel
import android.os.Parcelable
import com.zenratec.taskmanager.states.State

/**
 * State corresponding to the availability of the location
 * @param locationAvailable : tells whether the location is available
 */
class LocationState(val locationAvailable: Boolean) : State
{
    override fun describeContents(): Int = 0

    override fun writeToParcel(destination: Parcel, flags: Int)
    {
        destination.writeByte(if(locationAvailable) 1 else 0)
    }

    override fun equals(other: Any?): Boolean
    {
        return when
        {
            this === other -> true
            other !is LocationState -> false
            else -> locationAvailable == other.locationAvailable
        }
    }

    override fun hashCode(): Int
    {
        return if(locationAvailable) 1 else 0
    }

    override fun toString(): String
    {
        return if(locationAvailable) "Location available" else "Location disabled"
    }

    companion object CREATOR : Parcelable.Creator<LocationState>
    {
        override fun createFromParcel(parcel: Parcel): LocationState
        {
            // Example: a written true is byte 1, and 1 > 0 gives back true; a byte 0 gives false.
            return LocationState(parcel.readByte() > 0)
        }

        override fun newArray(size: Int): Array<LocationState?>
        {
            return arrayOfNulls(size)
        }
    }
}
