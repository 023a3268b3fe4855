/*
 * Parcelable set of HTTP codes for which a retry is allowed, kept sorted and free of duplicates by
 * a TreeSet. add and remove report whether the set changed, and the parcel form is a count
 * followed by each code in ascending order.
 */
package com.zenratec.taskmanager.io

import android.os.Parcel
import android.os.Parcelable

import java.util.TreeSet

public class HTTPErrorCodesAllowRetry : Parcelable {
    private val httpCodes = TreeSet<Int>()

    fun add(httpCode: Int): Boolean {
        return httpCodes.add(httpCode)
    }

    fun remove(httpCode: Int): Boolean {
        return httpCodes.remove(httpCode)
    }

    /**
     * A code of 0 is always accepted.
     */
    fun acceptRetry(httpCode: Int): Boolean {
        return httpCode == 0 || httpCodes.contains(httpCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(destination: Parcel, flags: Int) {
        // Example: the codes {503, 404} are written as 2, 404, 503.
        destination.writeInt(httpCodes.size)
        for (integer in httpCodes) {
            destination.writeInt(integer)
        }
    }

    /**
     * Copies from this instance into the argument; codes already in the argument stay, and nothing
     * flows back.
     */
    fun copyIn(errorCodesAllowRetry: HTTPErrorCodesAllowRetry) {
        for (httpCode in httpCodes) {
            errorCodesAllowRetry.add(httpCode)
        }
    }

    companion object CREATOR : Parcelable.Creator<HTTPErrorCodesAllowRetry> {
        override fun createFromParcel(source: Parcel): HTTPErrorCodesAllowRetry {
            val retry = HTTPErrorCodesAllowRetry()
            val nbCodes = source.readInt()

            // A count of 0 gives the empty range 0..-1, so no codes are read.
            for (i in 0..nbCodes - 1) {
                val httpCode = source.readInt()
                retry.add(httpCode)
            }

            return retry
        }

        override fun newArray(size: Int): Array<HTTPErrorCodesAllowRetry?> {
            return arrayOfNulls(size)
        }
    }
}
