@file:JvmName("TaskFlowKt")

package com.zenratec.taskmanager.tasks

import android.os.Parcelable
import com.zenratec.taskmanager.tools.NO_PARAMETER
import com.zenratec.taskmanager.tools.NoParameter
import java.util.concurrent.atomic.AtomicLong

/**
 * Shared by every flow in the process. Being atomic, concurrent callers never get the same value.
 * It restarts at 0 with each process, so its values are unique only within one process run.
 */
internal val NEXT_TASK_FLOW_ID = AtomicLong(0)

//---------------------------------------
//Creators
//---------------------------------------

/** Create a task flow from a [TaskProducer]. */
fun <RESULT : Parcelable> taskFlow(task: TaskProducer<RESULT>): TaskFlow<NoParameter, RESULT> = taskFlow(task, ThreadContext.INDEPENDENT)

/** Create a task flow from a [TaskProducer]. */
fun <RESULT : Parcelable> taskFlow(task: TaskProducer<RESULT>, threadContext: ThreadContext): TaskFlow<NoParameter, RESULT> =
    TaskFlow<NoParameter, RESULT>(task, threadContext).apply { parameters(NO_PARAMETER) }

/** Create a task flow from a [TaskNeutral]. */
fun taskFlow(task: TaskNeutral): TaskFlow<NoParameter, NoParameter> = taskFlow(task, ThreadContext.INDEPENDENT)

/** Create a task flow from a [TaskNeutral]. */
fun taskFlow(task: TaskNeutral, threadContext: ThreadContext): TaskFlow<NoParameter, NoParameter> =
    TaskFlow<NoParameter, NoParameter>(task, threadContext).apply { parameters(NO_PARAMETER) }

/** Create a task flow from a [TaskConsumer]. */
fun <PARAMETER : Parcelable> taskFlow(task: TaskConsumer<PARAMETER>): TaskFlow<PARAMETER, NoParameter> =
    taskFlow(task, ThreadContext.INDEPENDENT)

/** Create a task flow from a [TaskConsumer]. */
fun <PARAMETER : Parcelable> taskFlow(task: TaskConsumer<PARAMETER>, threadContext: ThreadContext): TaskFlow<PARAMETER, NoParameter> =
    TaskFlow<PARAMETER, NoParameter>(task, threadContext)

/** Create a task flow from a [Task]. */
fun <PARAMETER : Parcelable, RESULT : Parcelable> taskFlow(task: Task<PARAMETER, RESULT>): TaskFlow<PARAMETER, RESULT> =
    taskFlow(task, ThreadContext.INDEPENDENT)

/** Create a task flow from a [Task]. */
fun <PARAMETER : Parcelable, RESULT : Parcelable> taskFlow(
    task: Task<PARAMETER, RESULT>,
    threadContext: ThreadContext
): TaskFlow<PARAMETER, RESULT> = TaskFlow(task, threadContext)
