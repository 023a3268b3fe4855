/*
 * Boolean state recording whether the application is in the foreground, parcelled as one byte and
 * compared by value, so StateManager ignores a push equal to the stored one.
 */
package com.zenratec.taskmanager.states

import android.os.Parcel
import android.os.Parcelable

class ApplicationForegroundState(val applicationForeground : Boolean) : State {
    /**
     * Any non-zero byte reads as true; writeToParcel writes only 1 or 0, so the two must stay in
     * step.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (applicationForeground) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return when {
            (other === this) -> true
            (other != null && other is ApplicationForegroundState) ->
                applicationForeground == other.applicationForeground
            else -> false
        }
    }

    /**
     * Consistent with equals: true hashes to 1, false to 0.
     */
    override fun hashCode(): Int  = if(applicationForeground)1 else 0

    override fun toString(): String = "ApplicationForegroundState($applicationForeground)"

    companion object CREATOR : Parcelable.Creator<ApplicationForegroundState> {
        override fun createFromParcel(parcel: Parcel): ApplicationForegroundState {
            return ApplicationForegroundState(parcel)
        }

        override fun newArray(size: Int): Array<ApplicationForegroundState?> {
            return arrayOfNulls(size)
        }
    }
}
