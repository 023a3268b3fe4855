/*
 * Small extension helpers for removing from collections and arrays, reading app state flags from
 * StateManager, and matching read/write pairs for enums, booleans and Parcelable lists on Parcel,
 * plus enum access on Cursor and ContentValues. Enums are stored by name, so a read must use the
 * same enum type as the write.
 */
package com.zenratec.taskmanager.tools

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

import com.zenratec.taskmanager.screen.ScreenOnState
import com.zenratec.taskmanager.services.JobServiceState
import com.zenratec.taskmanager.services.JobServiceStatus
import com.zenratec.taskmanager.states.ApplicationForegroundState
import com.zenratec.taskmanager.states.StateManager

/**
 * Removes through the iterator so matching elements can be dropped during the traversal without a
 * ConcurrentModificationException.
 */
inline fun <E> MutableCollection<E>.removeOn(condition: (E) -> Boolean) {
    val iterator = iterator()

    iterator.forEach {
        if (condition(it))
            iterator.remove()
    }
}

inline val applicationOnForeground: Boolean
    get() = (StateManager.obtainState(ApplicationForegroundState(false)) as ApplicationForegroundState).applicationForeground

inline val screenIsOn: Boolean
    get() = (StateManager.obtainState(ScreenOnState(true)) as ScreenOnState).screenOn

inline val lastJobsSchedulerTime: Long
    get() = (StateManager.obtainState(JobServiceState(JobServiceStatus.IDLE, -1, 0)) as JobServiceState).time

/**
 * A null string yields defaultValue; otherwise the name written by writeEnum is resolved by
 * calling valueOf on the enum class through invokeStaticMethod.
 */
inline fun <E : Enum<E>> Parcel.readEnum(defaultValue: E): E {
    return readString()
            ?.let { defaultValue.javaClass.invokeStaticMethod<E>("valueOf", it) }
            ?: defaultValue
}

inline fun <reified E : Enum<E>> Parcel.writeEnum(value: E) {
    writeString(value.name)
}

/**
 * Any positive byte reads as true, matching the 1 and 0 written by compatWriteBoolean.
 */
inline fun Parcel.compatReadBoolean(): Boolean = readByte() > 0

inline fun Parcel.compatWriteBoolean(value: Boolean) = writeByte((if (value) 1 else 0).toByte())

inline fun <E : Enum<E>> Cursor.getEnum(column: Int, enumClass: Class<E>): E = enumClass.invokeStaticMethod("valueOf", getString(column))

inline fun <reified E : Enum<E>> ContentValues.put(key: String, value: E) = put(key, value.name)

/**
 * Returns a new array without the first occurrence, or this same array when the element is absent.
 * For [a, b, c] removing b: index 1, base 2, a is copied, then c moves to index 1.
 */
inline fun <reified T> Array<T>.remove(element: T): Array<T> {
    val index = indexOf(element)

    if (index >= 0) {
        val base = size - 1
        val newArray = java.lang.reflect.Array.newInstance(javaClass.componentType, base) as Array<T>

        if (index > 0) System.arraycopy(this, 0, newArray, 0, index)
        if (index < base) System.arraycopy(this, index + 1, newArray, index, base - index)

        return newArray
    }

    return this
}

inline fun <reified P : Parcelable> Parcel.writeParcelableList(parcelableList: List<P>, flags: Int) {
    writeInt(parcelableList.size)

    parcelableList.forEach { writeParcelable(it, flags) }
}

/**
 * Expects the count-then-items layout from writeParcelableList and appends to the given list
 * instead of replacing its contents.
 */
inline fun <reified P : Parcelable> Parcel.readParcelableList(parcelableListToFill: MutableList<P>, classLoader: ClassLoader) {
    val size = readInt()

    (0 until size).forEach { _ ->
        parcelableListToFill.add(readParcelable(classLoader)!!)
    }
}
