package com.zenratec.taskmanager.tasks

import android.os.Parcel
import android.os.Parcelable

/**
 * Combine several {@link Task} into one.
 * This class will receive the parameter and send the parameter of all the TaskFlows.
 * This will be received by a Continuation TaskFlow
 * @param resultCombinator {@link ResultCombinator<INDIVIDUAL_RESULT, COMBINED_RESULT>} define how combine several results to make one.
 */
class TaskCombinator<PARAMETER : Parcelable,
        INDIVIDUAL_RESULT : Parcelable,
        COMBINED_RESULT : Parcelable> : Parcelable {

    val resultCombinator: ResultCombinator<INDIVIDUAL_RESULT, COMBINED_RESULT>

    private val taskFlows = ArrayList<TaskFlow<PARAMETER, INDIVIDUAL_RESULT>>()

    private var parentTaskFlow: TaskFlow<*, *>? = null

    constructor(resultCombinator: ResultCombinator<INDIVIDUAL_RESULT, COMBINED_RESULT>) {
        this.resultCombinator = resultCombinator
    }

    /**
     * Constructor for Parcelable
     */
    private constructor(resultCombinator: ResultCombinator<INDIVIDUAL_RESULT, COMBINED_RESULT>,
                        parcel: Parcel) :
            this(resultCombinator) {
        // The count, the flows and then the parent are read in the order writeToParcel wrote them.
        // The class name before them is already consumed by CREATOR.
        repeat(parcel.readInt()) {
            val parcelable: TaskFlow<PARAMETER, INDIVIDUAL_RESULT> = parcel.readParcelable<TaskFlow<PARAMETER, INDIVIDUAL_RESULT>>(TaskFlow::class.java.classLoader)!!
            taskFlows.add(parcelable)
        }
        parentTaskFlow = parcel.readParcelable(TaskFlow::class.java.classLoader)
    }

    /**
     * Add a {@link TaskFlow<PARAMETER, INDIVIDUAL_RESULT>} at the end of the a {@link TaskFlow} list.
     */
    fun add(taskFlow: TaskFlow<PARAMETER, INDIVIDUAL_RESULT>) {
        taskFlows.add(taskFlow)
    }

    /**
     * Add a {@link Task<PARAMETER, INDIVIDUAL_RESULT>} at the end of the a {@link TaskFlow} list. All TaskFlow will run in different thread
     */
    fun add(task: Task<PARAMETER, INDIVIDUAL_RESULT>) {
        this.add(TaskFlow(task, ThreadContext.INDEPENDENT))
    }

    /**
     * Add a {@link Task<PARAMETER, INDIVIDUAL_RESULT>} at the end of the a {@link TaskFlow} list, running in the given {@link ThreadContext}
     */
    fun add(task: Task<PARAMETER, INDIVIDUAL_RESULT>, threadContext: ThreadContext) {
        this.add(TaskFlow(task, threadContext))
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the combinator's class name is written. CREATOR rebuilds it through a public no-arg
        // constructor, so the combinator needs one, and any fields it holds are not restored.
        parcel.writeString(resultCombinator.javaClass.name)
        parcel.writeInt(taskFlows.size)
        taskFlows.forEach { parcel.writeParcelable(it, 0) }
        parcel.writeParcelable(parentTaskFlow, 0)
    }

    @Suppress("UNCHECKED_CAST")
    private fun addListener(taskFlow: TaskFlow<PARAMETER, INDIVIDUAL_RESULT>,
                            listener: TasksResultsCollector<PARAMETER, INDIVIDUAL_RESULT, COMBINED_RESULT>) {
        // The listener goes on the last flow of each continuation chain, so a result is collected
        // only after that whole chain has run.
        var lastTaskFlow: TaskFlow<*, *> = taskFlow
        while (lastTaskFlow.taskFlowContinuation != null) {
            lastTaskFlow = lastTaskFlow.taskFlowContinuation!!
        }
        (lastTaskFlow as TaskFlow<Parcelable, Parcelable>).taskFlowListener =
                listener as TaskFlowListener<Parcelable, Parcelable>
    }

    /**
     * Start all the inside {@link TaskFlow} with the same parameter from {@link TaskFlow<*, PARAMETER>}
     */
    @Suppress("UNCHECKED_CAST")
    internal fun launch(parentTaskFlow: TaskFlow<*, *>) {
        // With no flows nothing is enqueued and resultsReceived is never reached, so the parent's
        // continuation and onFail are not started from here.
        if (taskFlows.isEmpty()) return

        this.parentTaskFlow = parentTaskFlow

        val parameters = parentTaskFlow.parameters as PARAMETER
        // One collector, sized to the number of flows, is shared by all of them to gather the
        // individual results.
        val listener = TasksResultsCollector(taskFlows.size, this)

        taskFlows.forEach {
            // Every flow receives the same parent parameters object.
            it.parameters(parameters)
            this.addListener(it, listener)
            TaskManager.enqueue(it)
        }
    }

    internal fun resultsReceived(results: List<TaskResult<INDIVIDUAL_RESULT>>) {
        val finalResult = resultCombinator.combineResult(results)

        val taskFlowStarting: TaskFlow<*, *>?

        if (finalResult.taskError != null) {
            // parentTaskFlow is set in launch(), so calling this before launch throws. Any error
            // in the combined result goes to onFail; otherwise the result goes to the
            // continuation. A missing target flow means nothing more runs.
            taskFlowStarting = parentTaskFlow!!.taskFlowOnFail
            taskFlowStarting?.parameters(finalResult.taskError!!)
        } else {
            taskFlowStarting = parentTaskFlow!!.taskFlowContinuation
            // Throws if the combined result has neither an error nor a result.
            (taskFlowStarting as TaskFlow<Parcelable, *>?)?.parameters(finalResult.result!!)
        }
        taskFlowStarting?.also { TaskManager.enqueue(it) }
    }

    companion object CREATOR : Parcelable.Creator<TaskCombinator<in Parcelable, in Parcelable, in Parcelable>> {

        override fun createFromParcel(parcel: Parcel):
                TaskCombinator<in Parcelable, in Parcelable, in Parcelable> {

            val className = parcel.readString()!!
            @Suppress("UNCHECKED_CAST")
            val combinator: ResultCombinator<in Parcelable, in Parcelable> = Class
                    .forName(className)
                    .getConstructor().newInstance() as ResultCombinator<in Parcelable, in Parcelable>

            return TaskCombinator(combinator, parcel)
        }

        override fun newArray(size: Int): Array<TaskCombinator<in Parcelable, in Parcelable, in Parcelable>?> {
            return arrayOfNulls(size)
        }
    }
}
