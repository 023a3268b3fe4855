/*
 * Parcelable state that says whether the screen is on, written to and read from the parcel as a
 * single byte.
 */
package com.zenratec.taskmanager.screen

import android.os.Parcel
import android.os.Parcelable

import com.zenratec.taskmanager.states.State

data class ScreenOnState(val screenOn: Boolean) : State {
    companion object CREATOR : Parcelable.Creator<ScreenOnState> {
        override fun createFromParcel(parcel: Parcel): ScreenOnState {
            // Any nonzero byte reads back as true, and writeToParcel writes 1 for true and 0 for
            // false, so values round-trip.
            return ScreenOnState(parcel.readByte() != 0.toByte())
        }

        override fun newArray(size: Int): Array<ScreenOnState?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(destination: Parcel, flags: Int) {
        destination.writeByte(if (screenOn) 1 else 0)
    }

    override fun toString(): String {
        return "ScreenOnState($screenOn)"
    }

    override fun describeContents(): Int {
        return 0
    }
}
