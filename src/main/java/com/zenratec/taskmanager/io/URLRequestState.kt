/*
 * Holds the outcome of one URL request, its URLDescription, response code, error flag and text, as
 * a parcelable State. Writing to a Parcel and reading back through CREATOR go field by field in
 * one shared order, and equals and hashCode both use all four fields.
 */
package com.zenratec.taskmanager.io

import android.os.Parcel
import android.os.Parcelable
import com.zenratec.taskmanager.states.State
import com.zenratec.taskmanager.tools.compatReadBoolean
import com.zenratec.taskmanager.tools.compatWriteBoolean

/**
 * Describe the failure / success state of a URL Request.
 *
 */
class URLRequestState (
    /**
     * Origin request for this state.
     */
    val url: URLDescription,
    /**
     * Response Code ([java.net.HttpURLConnection.HTTP_OK] for example).
     */
    val serverResponse: Int,
    /**
     * Does this State describe a failed request ?
     */
    val onError: Boolean,
    /**
     * Success/failure description.
     */
    val description: String
) : State {

	/**
	 * Field order here must match createFromParcel, or every later field is read into the wrong
	 * slot.
	 */
	override fun writeToParcel(destination: Parcel, flags: Int) {
		destination.writeParcelable(url, flags)
		destination.writeInt(serverResponse)
		destination.compatWriteBoolean(onError)
		destination.writeString(description)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other)
			return true

		return other != null && other is URLRequestState
				&& url == other.url
				&& serverResponse == other.serverResponse
				&& onError == other.onError
				&& description == other.description
	}

	/**
	 * Example: url hash 7, code 200, onError false and description hash 5 give
	 * ((7*31+200)*31+0)*31+5 = 400742.
	 */
	override fun hashCode(): Int {
		var result = url.hashCode()
		result = 31 * result + serverResponse
		result = 31 * result + (if (onError) 1 else 0)
		result = 31 * result + description.hashCode()
		return result
	}

	override fun describeContents(): Int = 0

	companion object CREATOR : Parcelable.Creator<URLRequestState> {
		/**
		 * A null url or description in the parcel makes the !! throw NullPointerException instead
		 * of building a state.
		 */
		override fun createFromParcel(source: Parcel): URLRequestState = URLRequestState(
				source.readParcelable<URLDescription>(URLDescription::class.java.classLoader)!!,
				source.readInt(),
				source.compatReadBoolean(),
				source.readString()!!
		)

		override fun newArray(size: Int): Array<URLRequestState?> = arrayOfNulls(size)
	}
}
