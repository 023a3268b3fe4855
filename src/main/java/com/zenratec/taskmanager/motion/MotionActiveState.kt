/*
 * Parcelable state holding whether motion is active; UpdateMotionActiveStateTask reads it from a
 * StatesList and caches the flag. It is written as one byte, 1 or 0, and read back as true only
 * when the byte equals 1; equals and hashCode use only the flag.
 */
package com.zenratec.taskmanager.motion

import android.os.Parcel
import android.os.Parcelable
import com.zenratec.taskmanager.states.State

class MotionActiveState(val motionActive: Boolean) : State {
    override fun describeContents(): Int = 0

    override fun writeToParcel(destination: Parcel, flags: Int) {
        destination.writeByte(if (motionActive) 1 else 0)
    }

    override fun toString(): String {
        return "MotionActive($motionActive)"
    }

    override fun equals(other: Any?): Boolean =
            when {
                this === other -> true
                other !is MotionActiveState -> false
                else -> this.motionActive == other.motionActive
            }

    override fun hashCode(): Int = if (motionActive) 1 else 0

    companion object CREATOR : Parcelable.Creator<MotionActiveState> {
        override fun createFromParcel(source: Parcel): MotionActiveState = MotionActiveState(source.readByte().toInt() == 1)

        override fun newArray(size: Int): Array<MotionActiveState?> = arrayOfNulls(size)
    }
}
