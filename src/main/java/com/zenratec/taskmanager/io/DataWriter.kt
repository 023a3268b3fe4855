package com.zenratec.taskmanager.io

import android.os.Parcelable

import java.io.OutputStream

/**
 * Being Parcelable, a writer can travel inside a Parcel.
 */
public interface DataWriter : Parcelable {

    /**
     * Write the data to the given output stream
     */
    public fun writeData(outputStream: OutputStream)
}
