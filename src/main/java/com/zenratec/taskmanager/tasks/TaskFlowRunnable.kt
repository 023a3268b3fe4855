/*
 * Runnable that, when run, passes its task flow and thread context to TaskManager.playTaskFlow.
 */
package com.zenratec.taskmanager.tasks

import android.os.Parcelable

internal class TaskFlowRunnable<P : Parcelable, R : Parcelable>(
    val taskFlow: TaskFlow<P, R>,
    val threadContext: ThreadContext
) : Runnable {
    override fun run() {
        TaskManager.playTaskFlow(taskFlow, threadContext)
    }
}
