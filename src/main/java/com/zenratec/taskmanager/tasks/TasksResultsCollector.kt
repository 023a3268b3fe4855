/*
 * Gathers results from several task flows and hands the whole set to a TaskCombinator once the
 * expected count has arrived. Each flow reports through taskFlowResult, which appends under a
 * lock. Only number and the combinator are written to a parcel, so results collected so far are
 * lost when it is recreated from one.
 */
package com.zenratec.taskmanager.tasks

import android.os.Parcel
import android.os.Parcelable

class TasksResultsCollector<PARAMETER : Parcelable, INDIVIDUAL_RESULT : Parcelable, COMBINED_RESULT : Parcelable>(
    val number: Int,
    val taskCombinator: TaskCombinator<PARAMETER, INDIVIDUAL_RESULT, COMBINED_RESULT>
) : TaskFlowListener<PARAMETER, INDIVIDUAL_RESULT> {
    private val taskResults = arrayListOf<TaskResult<INDIVIDUAL_RESULT>>()

    /**
     * Reads in the same order writeToParcel writes: the count first, then the combinator.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable<Parcelable>(TaskCombinator::class.java.classLoader)!!
                as TaskCombinator<PARAMETER, INDIVIDUAL_RESULT, COMBINED_RESULT>
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(number)
        parcel.writeParcelable(taskCombinator as Parcelable, flags)
    }

    override fun taskFlowResult(taskFlow: TaskFlow<PARAMETER, INDIVIDUAL_RESULT>, taskResult: TaskResult<INDIVIDUAL_RESULT>) {
        synchronized(taskResults) {
            taskResults += taskResult
            // Fires only on an exact size match: with number 3, the third result triggers it and a
            // fourth does not trigger it again.
            if (taskResults.size == number) taskCombinator.resultsReceived(taskResults)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TasksResultsCollector<in Parcelable, in Parcelable, in Parcelable>> {
        override fun createFromParcel(parcel: Parcel): TasksResultsCollector<in Parcelable, in Parcelable, in Parcelable> =
            TasksResultsCollector<Parcelable, Parcelable, Parcelable>(parcel)

        override fun newArray(size: Int): Array<TasksResultsCollector<in Parcelable, in Parcelable, in Parcelable>?> =
            arrayOfNulls(size)
    }
}
