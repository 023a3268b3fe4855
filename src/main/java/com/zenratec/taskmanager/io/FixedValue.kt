/*
 * String-backed DynamicValue whose value and toString return the wrapped string and whose
 * preRequest is always null. Equality and hash follow the string, and the parcel form is that
 * single string.
 */
package com.zenratec.taskmanager.io

import android.os.Parcel
import android.os.Parcelable

public class FixedValue(val value: String) : DynamicValue {

    override fun value(): String? {
        return value
    }

    override fun preRequest(): Nothing? {
        return null
    }

    override fun toString(): String {
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Null and any object that is not a FixedValue compare unequal, so two instances match
        // only when their strings are equal.
        return if (other == null || other !is FixedValue) false else value == other.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<FixedValue> {
        override fun createFromParcel(parcel: Parcel): FixedValue {
            // Reads back the single string written by writeToParcel.
            return FixedValue(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<FixedValue?> {
            return arrayOfNulls(size)
        }
    }
}
