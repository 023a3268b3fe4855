/*
 * Wildcard state with no data: nothing is parcelled and unparcelling returns the shared ANY_SATE
 * instance.
 */
package com.zenratec.taskmanager.states

import android.os.Parcel
import android.os.Parcelable

class AnyState : State {
    override fun writeToParcel(dest: Parcel, flags: Int) { }
    /**
     * All AnyState instances are equal, matching the constant hashCode below.
     */
    override fun equals(other: Any?) = (other === this || other is AnyState)
    override fun describeContents() = 0
    override fun hashCode() = 924696601
    override fun toString() = "ANY_SATE"

    companion object CREATOR : Parcelable.Creator<AnyState> {
        override fun createFromParcel(parcel: Parcel) = ANY_SATE
        override fun newArray(size: Int) = Array(size) { ANY_SATE }
    }
}
