/*
 * Holds an ordered list of State objects that can be written to and rebuilt from an Android
 * Parcel, iterated, read by index and searched by exact class. In the parcel, the state count
 * comes first, followed by each state written as a Parcelable. The Parcel constructor reads them
 * back in the same order, so writeToParcel and that constructor must change together. Equality
 * checks the sizes first and then compares the states pair by pair by position.
 */
package com.zenratec.taskmanager.states

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable list of task states.
 */
class StatesList() : Parcelable, Iterable<State> {

    private val states = ArrayList<State>()

    /**
     * Number of {@link State} contains in this objects
     */
    val size: Int
        get() = states.size

    /**
     * Constructor for Parcelable
     */
    constructor(parcel: Parcel) : this() {
        repeat(parcel.readInt()) {
            // The non-null assertion throws if a null entry comes back, and State's class loader
            // is passed so the concrete State classes can be found.
            val parcelable: State = parcel.readParcelable<State>(State::class.java.classLoader)!!
            states.add(parcelable)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(states.size)
        states.forEach { parcel.writeParcelable(it, 0) }
    }

    fun add(state: State){
        states.add(state)
    }

    operator fun get(index: Int) = states[index]

    override operator fun iterator() : Iterator<State> = states.iterator()

    /**
     * @param S {@link Class<S>} state of the object
     * @return Object which is instance of S generic or null if it doesn't exist
     */
    @Suppress("UNCHECKED_CAST")
    fun <S : State> obtainState(classState: Class<S>): S? {
        for (state in states) {
            // Only the exact runtime class matches, so a subclass of classState is not returned,
            // and the first match wins when several states share a class.
            if(classState == state::class.java)
                return state as S
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other != null && other is StatesList) {
            other as StatesList
            if(this.size != other.size)
                return false

            for(i in 0 until this.size){
                if(this[i] != other[i])
                    return false
            }
            return true
        }
        return false
    }

    override fun toString(): String {
        return "StateList=" + states
    }

    companion object CREATOR : Parcelable.Creator<StatesList> {
        override fun createFromParcel(parcel: Parcel): StatesList {
            return StatesList(parcel)
        }

        override fun newArray(size: Int): Array<StatesList?> {
            return arrayOfNulls(size)
        }
    }
}
