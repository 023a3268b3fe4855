/*
 * Parcelable provider of a nullable string value and an optional URLDescription.
 */
package com.zenratec.taskmanager.io

import android.os.Parcelable

public interface DynamicValue : Parcelable {
    fun value(): String?
    fun preRequest(): URLDescription?
}
