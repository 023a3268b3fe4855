package com.zenratec.taskmanager.tasks

import android.os.Parcelable

/**
 * Receive result of several tasks and make a result for all tasks
 */
interface ResultCombinator<INDIVIDUAL_RESULT : Parcelable,
        COMBINED_RESULT : Parcelable> {
    /**
     * @param individualResults Result of all Task of the TaskCombinator
     * @return Return the combined result
     */
    fun combineResult(individualResults: List<TaskResult<INDIVIDUAL_RESULT>>): TaskResult<COMBINED_RESULT>
}
