/*
 * Parcelable state that records when a reboot was seen, as a millisecond timestamp written to and
 * read from the parcel as one long.
 */
package com.zenratec.taskmanager.services

import android.os.Parcel
import android.os.Parcelable

import com.zenratec.taskmanager.states.State

data class RebootState(val rebootTime: Long) : State {

    companion object CREATOR : Parcelable.Creator<RebootState> {
        override fun createFromParcel(parcel: Parcel): RebootState {
            return RebootState(parcel.readLong())
        }

        override fun newArray(size: Int): Array<RebootState?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Equality uses only rebootTime, so two reboot states match only when their timestamps are
     * identical to the millisecond.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || other !is RebootState) {
            return false
        }

        if (rebootTime != other.rebootTime) return false

        return true
    }

    override fun hashCode(): Int {
        // Consistent with equals: equal rebootTime values always give equal hashes.
        return rebootTime.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rebootTime)
    }

    override fun toString(): String {
        return "Reboot at $rebootTime"
    }

    override fun describeContents(): Int {
        return 0
    }
}
