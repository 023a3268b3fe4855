package com.zenratec.taskmanager.states

import android.os.Parcelable

/**
 * State
 * ----------------------
 * Standard state of an object
 * The state can be Parceable to be able to save it
 *
 */
interface State : Parcelable {
    /**
     * Allow to compare the state. It can be used to make optimization of the task flow.
     */
    override fun equals(other: Any?) : Boolean
}
