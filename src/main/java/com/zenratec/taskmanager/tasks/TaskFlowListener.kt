package com.zenratec.taskmanager.tasks

import android.os.Parcelable

/**
 * Listener that listen on the result of a [TaskFlow].
 */
interface TaskFlowListener<P : Parcelable, R : Parcelable> : Parcelable {
    /**
     * Called when the [taskResult] from [taskFlow] has been calculated.
     */
    fun taskFlowResult(taskFlow: TaskFlow<P, R>, taskResult: TaskResult<R>)
}
