package com.zenratec.taskmanager.tools

import android.os.Parcel
import android.os.Parcelable

/**
 * The "no value" parameter and result of a task: it carries nothing.
 */
class NoParameter() : Parcelable {
    companion object CREATOR : Parcelable.Creator<NoParameter> {
        override fun createFromParcel(parcel: Parcel): NoParameter = NoParameter()

        override fun newArray(size: Int): Array<NoParameter?> = arrayOfNulls(size)
    }

    override fun writeToParcel(destination: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    override fun toString(): String = "NoParameter"
}
