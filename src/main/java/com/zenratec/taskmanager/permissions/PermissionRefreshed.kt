/*
 * Marker State announcing that permission states were refreshed; it carries no data, so parcelling
 * writes nothing and reading creates a new instance.
 */
package com.zenratec.taskmanager.permissions

import android.os.Parcel
import android.os.Parcelable

import com.zenratec.taskmanager.states.State

class PermissionRefreshed : State {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns false for every comparison, itself included, so no two instances ever count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun hashCode(): Int {
        return 1
    }

    override fun toString(): String {
        return "PermissionRefreshed"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<PermissionRefreshed> {
        override fun createFromParcel(parcel: Parcel): PermissionRefreshed {
            return PermissionRefreshed()
        }

        override fun newArray(size: Int): Array<PermissionRefreshed?> {
            return arrayOfNulls(size)
        }
    }

}
