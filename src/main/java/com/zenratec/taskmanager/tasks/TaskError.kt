/*
 * Error code and message returned as a task failure, parcelled as the int followed by the string.
 */
package com.zenratec.taskmanager.tasks

import android.os.Parcel
import android.os.Parcelable

/**
 * Use when returning an error
 */
data class TaskError(
		val code: Int,
		val message: String) : Parcelable {

	/**
	 * The write order must match createFromParcel: code first, then message.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeInt(code)
		dest.writeString(message)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<TaskError> {
		override fun createFromParcel(parcel: Parcel): TaskError {
			// A null string read back becomes empty, so message is never null.
			return TaskError(parcel.readInt(), parcel.readString()?:"")
		}

		override fun newArray(size: Int): Array<TaskError?> {
			return arrayOfNulls(size)
		}
	}
}
