package com.zenratec.taskmanager.tasks

import android.os.Parcelable

/** The result of a task, either has a [result], otherwise it is an error. */
class TaskResult<out RESULT : Parcelable> private constructor(val result: RESULT? = null, val taskError: TaskError? = null) {
    /**
     * Each factory sets exactly one non-null field, and the constructor is private, so taskError!!
     * cannot fail here.
     */
    override fun toString(): String =
            result?.toString() ?: taskError!!.toString()

    companion object {
        fun <RESULT : Parcelable> taskSucceed(result: RESULT) = TaskResult(result)
        fun <RESULT : Parcelable> taskFailed(taskError: TaskError) = TaskResult<RESULT>(taskError = taskError)
    }
}
