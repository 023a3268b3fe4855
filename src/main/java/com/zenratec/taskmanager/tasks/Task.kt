package com.zenratec.taskmanager.tasks

import android.content.Context
import android.os.Parcelable

import java.io.IOException

/**
 * Main class to make a Task.
 */
abstract class Task<PARAMETER : Parcelable, RESULT : Parcelable> {

    /**
     * Stays -1 until taskFlowID() assigns the flow's id. canceled() asks TaskManager about
     * whatever id is currently set.
     */
    private var taskFlowID = -1L

    /**
     * Internal, so only this module assigns the flow id a task reports cancellation for.
     */
    internal fun taskFlowID(taskFlowID: Long) {
        this.taskFlowID = taskFlowID
    }

    /**
     * If task is canceled. Implement this mechanism if you need to get reactive to cancelation
     * @return True if task is canceled
     */
    fun canceled(): Boolean = TaskManager.isCanceled(taskFlowID)

    /**
     * @return Application context
     * @see TaskManager.applicationContext
     */
    fun applicationContext(): Context = TaskManager.applicationContext()

    /**
     * Main function of a Task
     * @param parameter Input parameter of the TaskFlow construct with its constructor or previous TaskFlow
     * @return TaskResult which must be success if you want to continue the TaskFlow if you don't, it's trigger the onFail TaskFlow
     */
    @Throws(IOException::class, IllegalAccessException::class, InstantiationException::class)
    abstract fun execute(parameter: PARAMETER): TaskResult<RESULT>
}
