/*
 * Parcelable state carrying the MotionType of a transition, built by MotionReceiver through
 * motionState. The type goes into the parcel with writeEnum and comes back with readEnum, with
 * MotionType.UNKNOWN passed to it. Two states are equal when their types match, and the hash is
 * the type's ordinal, so reordering the enum entries changes hashes.
 */
package com.zenratec.taskmanager.motion

import android.os.Parcel
import android.os.Parcelable
import com.zenratec.taskmanager.states.State
import com.zenratec.taskmanager.tools.readEnum
import com.zenratec.taskmanager.tools.writeEnum

class MotionState(val motionType: MotionType) : State {
    override fun describeContents(): Int = 0

    override fun writeToParcel(destination: Parcel, flags: Int) {
        destination.writeEnum(motionType)
    }

    override fun equals(other: Any?): Boolean =
            when {
                this === other -> true
                other !is MotionState -> false
                else -> motionType == other.motionType
            }

    override fun hashCode(): Int =
            motionType.ordinal

    override fun toString(): String = "MotionState [$motionType]"

    companion object CREATOR : Parcelable.Creator<MotionState> {
        override fun createFromParcel(source: Parcel): MotionState = MotionState(source.readEnum(MotionType.UNKNOWN))

        override fun newArray(size: Int): Array<MotionState?> = arrayOfNulls(size)
    }
}
