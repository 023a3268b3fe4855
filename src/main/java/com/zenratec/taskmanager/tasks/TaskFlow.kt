package com.zenratec.taskmanager.tasks

import android.os.Parcel
import android.os.Parcelable

import com.zenratec.taskmanager.conditions.Validator
import com.zenratec.taskmanager.states.ANY_SATE
import com.zenratec.taskmanager.states.State
import com.zenratec.taskmanager.tools.compatReadBoolean
import com.zenratec.taskmanager.tools.compatWriteBoolean
import com.zenratec.taskmanager.tools.readEnum
import com.zenratec.taskmanager.tools.writeEnum
import kotlin.math.max

/**
 * Describe a list or a single [Task].
 * Once queued, a [TaskFlow] can't be linked or modified.
 *
 * @param PARAMETER [Parcelable] input parameter for the first task.
 * @param RESULT [Parcelable] output result for the last task.
 */
class TaskFlow<PARAMETER : Parcelable, RESULT : Parcelable> : Parcelable, Comparable<TaskFlow<*, *>> {
    /**
     * Android looks up a static CREATOR field to rebuild Parcelables, which is why the companion
     * object has this name.
     */
    companion object CREATOR : Parcelable.Creator<TaskFlow<*, *>> {
        /**
         * Create a new [TaskFlow] from a [Parcel].
         *
         * @param parcel the parcel
         */
        override fun createFromParcel(parcel: Parcel): TaskFlow<*, *> {
            // Fields are read in exactly the order writeToParcel writes them. Any change to one
            // side must be mirrored on the other, or every later field is misread.
            val taskFlowId = parcel.readLong()
            // Restored flows keep their saved ids, so the shared counter is raised past them so
            // that new flows never reuse one. For example, restoring id 41 while the counter is at
            // 10 moves it to 42, while a counter already at 50 stays at 50.
            NEXT_TASK_FLOW_ID.set(max(NEXT_TASK_FLOW_ID.get(), taskFlowId + 1))
            val taskFlow = TaskFlow<Parcelable, Parcelable>(
                taskFlowId,
                parcel.readString()!!,
                parcel.readEnum(ThreadContext.INDEPENDENT)
            )
            taskFlow.automaticContinuation = parcel.readByte() == 1.toByte()
            // A missing status string falls back to NOT_QUEUED instead of failing.
            taskFlow.status = TaskFlowStatus.valueOf(parcel.readString() ?: TaskFlowStatus.NOT_QUEUED.name)
            taskFlow.parameters = parcel.readParcelable(Parcelable::class.java.classLoader)
            taskFlow.taskFlowOnFail = parcel.readParcelable(TaskFlow::class.java.classLoader)
            taskFlow.scheduleMilliseconds = parcel.readLong()
            taskFlow.repeatMilliseconds = parcel.readLong()
            // A missing tag is read back as an empty string.
            taskFlow.tag = parcel.readString() ?: ""
            // Never null when written by this class, because condition defaults to ANY_SATE.
            taskFlow.condition = parcel.readParcelable(State::class.java.classLoader)!!
            // Only the validator's class name is stored, so a new instance is built through its
            // no-argument constructor. Any state the original held is lost, and a class without
            // that constructor makes restoring throw.
            taskFlow.validator = parcel.readString()?.let { Class.forName(it).getDeclaredConstructor().newInstance() as Validator<Parcelable> }
            taskFlow.taskFlowContinuation = parcel.readParcelable(TaskFlow::class.java.classLoader)
            taskFlow.additionalInformation = parcel.readParcelable(Parcelable::class.java.classLoader)
            taskFlow.taskFlowListener = parcel.readParcelable(TaskFlowListener::class.java.classLoader)
            taskFlow.taskCombinator = parcel.readParcelable(TaskCombinator::class.java.classLoader)
            // Restored the same way as the validator: a fresh instance from the class name, built
            // with the no-argument constructor.
            taskFlow.delayProducer = parcel.readString()?.let { Class.forName(it).getDeclaredConstructor().newInstance() as DelayProducer }
            taskFlow.cancelable = parcel.compatReadBoolean()
            return taskFlow
        }

        /**
         * A new array of [TaskFlow] filled with nulls
         *
         * @param size the returned array size
         */
        override fun newArray(size: Int): Array<TaskFlow<*, *>?> = arrayOfNulls(size)
    }

    internal val id: Long

    /**
     * Equals the flow's own id until then() links the flow behind another one.
     */
    internal var parentID: Long
        private set

    // Below is all properties of the task chain
    internal val taskClassName: String

    var status: TaskFlowStatus = TaskFlowStatus.NOT_QUEUED
        internal set

    val threadContext: ThreadContext

    internal var automaticContinuation: Boolean = true

    var parameters: PARAMETER? = null
        private set

    var taskFlowOnFail: TaskFlow<TaskError, *>? = null
        private set

    var scheduleMilliseconds: Long = 0
        private set

    var delayProducer: DelayProducer? = null
        private set

    /**
     * Stays -1 until repeat() is called, and repeat() never stores a value below 32.
     */
    var repeatMilliseconds: Long = -1
        private set

    var tag: String
        private set

    internal var condition: State = ANY_SATE
        private set
    internal var validator: Validator<PARAMETER>? = null
        private set
    internal var taskFlowContinuation: TaskFlow<*, *>? = null
    internal var additionalInformation: Parcelable? = null
    internal var taskFlowListener: TaskFlowListener<PARAMETER, RESULT>? = null
    internal var taskCombinator: TaskCombinator<PARAMETER, *, RESULT>? = null

    /**
     * The priority ordering in compareTo is based on this value.
     */
    internal var nextWakeUp: Long = 0

    private val lock = Any()

    var cancelable = true
        private set

    /**
     * Create a new [TaskFlow] from a description. This new [TaskFlow] can be added to another [TaskFlow], chained, converted to [Parcelable] and sent to the queue.
     *
     * @param task : the task to execute
     * @param threadContext : the context use to execute the task
     */
    constructor(task: Task<PARAMETER, RESULT>, threadContext: ThreadContext) {
        // Each public construction takes the next id from the shared counter.
        this.id = NEXT_TASK_FLOW_ID.getAndIncrement()
        this.parentID = id
        this.tag = "TaskFlow_$id"
        this.threadContext = threadContext
        this.taskClassName = task::class.java.name
    }

    private constructor(id: Long, taskClassName: String, threadContext: ThreadContext) {
        // Reusing an existing id must still keep the counter above it. For an id of 5 with the
        // counter at 9, the counter stays at 9.
        NEXT_TASK_FLOW_ID.set(max(NEXT_TASK_FLOW_ID.get(), id + 1))
        this.id = id
        this.parentID = id
        this.tag = "TaskFlow_$id"
        this.taskClassName = taskClassName
        this.threadContext = threadContext
    }

    private constructor(id: Long, taskCombinator: TaskCombinator<PARAMETER, *, RESULT>, threadContext: ThreadContext) {
        NEXT_TASK_FLOW_ID.set(max(NEXT_TASK_FLOW_ID.get(), id + 1))
        this.id = id
        this.parentID = id
        this.tag = "TaskFlow_$id"
        // A combinator flow has no task class, so its class name is empty.
        this.taskClassName = ""
        this.threadContext = threadContext
        this.taskCombinator = taskCombinator
    }

    constructor(task: Task<PARAMETER, RESULT>) : this(task, ThreadContext.INDEPENDENT)

    constructor(taskCombinator: TaskCombinator<PARAMETER, *, RESULT>) : this(taskCombinator, ThreadContext.INDEPENDENT)

    constructor(taskCombinator: TaskCombinator<PARAMETER, *, RESULT>, threadContext: ThreadContext) : this(
        NEXT_TASK_FLOW_ID.getAndIncrement(),
        taskCombinator,
        threadContext
    )

    val hasParameters: Boolean
        get() = parameters != null

    /**
     * Every linking or configuring call goes through here. Once the flow leaves NOT_QUEUED, the
     * call throws instead of changing it.
     */
    private fun checkQueued() {
        synchronized(lock) {
            if (status != TaskFlowStatus.NOT_QUEUED) {
                throw IllegalStateException(
                    "The queued task '" + this + "' can't be linked or"
                            + " modified ! Current status=" + status
                )
            }
        }
    }

    /**
     * Follows the continuation links to the tail, so appended tasks default to the context of the
     * last task, not the first.
     */
    private fun lastThreadContext(): ThreadContext {
        var taskFlow: TaskFlow<*, *> = this
        while (taskFlow.taskFlowContinuation != null)
            taskFlow = taskFlow.taskFlowContinuation!!
        return taskFlow.threadContext
    }

    /**
     * Create a new chain by appending a task after this flow.
     * The thread context where the `task` will be parallelized is the same as the last task in the chain.
     *
     * @param task the task to run.
     */
    fun <RESULT2 : Parcelable> then(task: Task<RESULT, RESULT2>): TaskFlow<PARAMETER, RESULT2> = then(task, lastThreadContext())

    /**
     * Create a new chain by appending a task after this flow.
     *
     * @param task the task to run.
     * @param threadContext the context to group this task with tasks using the same threadContext.
     */
    fun <RESULT2 : Parcelable> then(task: Task<RESULT, RESULT2>, threadContext: ThreadContext): TaskFlow<PARAMETER, RESULT2> =
        then(TaskFlow(task, threadContext))

    /**
     * Walks the existing continuation chain and attaches the new flow at its tail, reusing and
     * mutating the current nodes in place. It returns the head of the resulting chain, or the new
     * flow itself when nothing was linked yet.
     */
    private fun computeContinuation(taskFlowContinuation: TaskFlow<*, *>): TaskFlow<*, *> {
        return if (this.taskFlowContinuation != null) {
            this.taskFlowContinuation!!.taskFlowContinuation =
                this.taskFlowContinuation!!.computeContinuation(taskFlowContinuation)
            this.taskFlowContinuation!!
        } else {
            taskFlowContinuation
        }
    }

    /**
     * Create a new chain by appending a [TaskFlow] after this flow.
     *
     * @param taskFlowContinuation the chain to run after.
     */
    fun <RESULT2 : Parcelable> then(taskFlowContinuation: TaskFlow<RESULT, RESULT2>): TaskFlow<PARAMETER, RESULT2> {
        checkQueued()
        // Only the appended flow's head points back to this id. Its own continuations keep their
        // parentID.
        taskFlowContinuation.parentID = this.id
        // The returned head reuses this flow's id and task class, so it stands for the same first
        // task with a longer chain behind it.
        val taskFlow = TaskFlow<PARAMETER, RESULT2>(this.id, this.taskClassName, threadContext)
        taskFlow.parameters = this.parameters
        taskFlow.taskFlowOnFail = this.taskFlowOnFail
        taskFlow.scheduleMilliseconds = this.scheduleMilliseconds
        taskFlow.delayProducer = this.delayProducer
        taskFlow.repeatMilliseconds = this.repeatMilliseconds
        taskFlow.tag = this.tag
        taskFlow.taskFlowContinuation = computeContinuation(taskFlowContinuation)
        taskFlow.cancelable = this.cancelable
        @Suppress("UNCHECKED_CAST")
        taskFlow.taskCombinator = this.taskCombinator as TaskCombinator<PARAMETER, *, RESULT2>?
        taskFlow.condition = this.condition
        taskFlow.validator = this.validator
        return taskFlow
    }

    /**
     * Create a new chain by appending a [TaskCombinator] after this flow.
     * The thread context where the `taskFlow` will be parallelized is the same as the last task in the chain.
     *
     * @param taskCombinator the combinator to run.
     */
    fun <RESULT2 : Parcelable> then(taskCombinator: TaskCombinator<RESULT, *, RESULT2>): TaskFlow<PARAMETER, RESULT2> {
        return then(taskCombinator, lastThreadContext())
    }

    /**
     * Create a new chain by appending a [TaskCombinator] after this flow.
     *
     * @param taskCombinator the combinator to run.
     * @param threadContext the context where the taskCombinator will be parallelized.
     */
    fun <RESULT2 : Parcelable> then(taskCombinator: TaskCombinator<RESULT, *, RESULT2>, threadContext: ThreadContext): TaskFlow<PARAMETER, RESULT2> {
        return then(TaskFlow(NEXT_TASK_FLOW_ID.getAndIncrement(), taskCombinator, threadContext))
    }

    /**
     * Create a new conditional chain by appending a task after this flow.
     * @param state : the conditional state
     * @param task : the task to run after this flow if [state] is valid.
     */
    fun thenIf(state: State, task: Task<RESULT, RESULT>): TaskFlow<PARAMETER, RESULT> = thenIf(state, task, lastThreadContext())

    /**
     * Create a new conditional chain by appending a task after this flow.
     * @param state : the conditional state
     * @param task : the task to run after this flow if [state] is valid.
     * @param threadContext the context to group this task with tasks using the same threadContext.
     */
    fun thenIf(state: State, task: Task<RESULT, RESULT>, threadContext: ThreadContext): TaskFlow<PARAMETER, RESULT> = thenIf(
        state,
        TaskFlow(task, threadContext)
    )

    /**
     * Create a new conditional chain by appending a task after this flow.
     * @param state : the conditional state
     * @param taskFlowContinuation : the chain to run after this flow if [state] is valid.
     */
    fun thenIf(state: State, taskFlowContinuation: TaskFlow<RESULT, RESULT>): TaskFlow<PARAMETER, RESULT> {
        // The condition is set on the appended flow, so it gates that flow rather than this one.
        taskFlowContinuation.condition = state
        return then(taskFlowContinuation)
    }

    /**
     * Create a new conditional chain by appending a [TaskCombinator] after this flow.
     * The thread context where the `taskCombinator` will be parallelized is the same as the last task in the chain.
     *
     * @param state : the conditional state
     * @param taskCombinator : the combinator to run after this flow if [state] is valid.
     */
    fun thenIf(state: State, taskCombinator: TaskCombinator<RESULT, *, RESULT>): TaskFlow<PARAMETER, RESULT> = thenIf(
        state,
        taskCombinator,
        lastThreadContext()
    )

    /**
     * Create a new conditional chain by appending a [TaskCombinator] after this flow.
     *
     * @param state : the conditional state
     * @param taskCombinator : the combinator to run after this flow if [state] is valid.
     * @param threadContext the context where the taskCombinator will be parallelized.
     */
    fun thenIf(state: State, taskCombinator: TaskCombinator<RESULT, *, RESULT>, threadContext: ThreadContext): TaskFlow<PARAMETER, RESULT> = thenIf(
        state,
        TaskFlow(NEXT_TASK_FLOW_ID.getAndIncrement(), taskCombinator, threadContext)
    )

    /**
     * Create a new conditional chain by appending a task after this flow.
     *
     * @param validator : the conditional validator for the next result
     * @param task : the task to run after this flow if [validator] is valid.
     */
    fun thenIf(validator: Validator<RESULT>, task: Task<RESULT, RESULT>): TaskFlow<PARAMETER, RESULT> = thenIf(
        validator,
        task,
        lastThreadContext()
    )

    /**
     * Create a new conditional chain by appending a task after this flow.
     *
     * @param validator : the conditional validator for the next result
     * @param task : the task to run after this flow if [validator] is valid.
     * @param threadContext the context to group this task with threads using the same context.
     */
    fun thenIf(validator: Validator<RESULT>, task: Task<RESULT, RESULT>, threadContext: ThreadContext): TaskFlow<PARAMETER, RESULT> = thenIf(
        validator,
        TaskFlow(task, threadContext)
    )

    /**
     * Create a new conditional chain by appending a task after this flow.
     * @param validator : the conditional validator for the next result
     * @param taskFlowContinuation : the chain to run after this flow if [validator] is valid.
     */
    fun thenIf(validator: Validator<RESULT>, taskFlowContinuation: TaskFlow<RESULT, RESULT>): TaskFlow<PARAMETER, RESULT> {
        // Like the state variant, the validator is set on the appended flow and gates that flow.
        taskFlowContinuation.validator = validator
        return then(taskFlowContinuation)
    }

    /**
     * Create a new chain by appending a task after this flow if an error occur.
     * @param task : the task to run on an error
     */
    fun <RESULT2 : Parcelable> onFail(task: Task<TaskError, RESULT2>): TaskFlow<PARAMETER, RESULT> = onFail(task, lastThreadContext())

    /**
     * Create a new chain by appending a task after this flow if an error occur.
     * @param task : the task to run on an error
     * @param threadContext the context to group this task with threads using the same context.
     */
    fun <RESULT2 : Parcelable> onFail(task: Task<TaskError, RESULT2>, threadContext: ThreadContext): TaskFlow<PARAMETER, RESULT> = onFail(TaskFlow(task, threadContext))

    /**
     * Create a new chain by appending a chain of task after this flow if an error occur.
     * @param taskFlow : the chain of task to run on an error.
     */
    fun <RESULT2 : Parcelable> onFail(taskFlow: TaskFlow<TaskError, RESULT2>): TaskFlow<PARAMETER, RESULT> {
        checkQueued()
        // The fail handler is copied onto every continuation linked at this moment.
        taskFlowOnFail = taskFlow
        var continuation = taskFlowContinuation
        while (continuation != null) {
            continuation.taskFlowOnFail = taskFlow
            continuation = continuation.taskFlowContinuation
        }
        return this
    }

    /**
     * Schedule this task after a delay in milliseconds.
     * @param scheduleTime : the delay in milliseconds
     */
    fun scheduleIn(scheduleTime: Long): TaskFlow<PARAMETER, RESULT> {
        checkQueued()
        // Negative delays are clamped, so for example -500 becomes 0.
        this.scheduleMilliseconds = max(0L, scheduleTime)
        return this
    }

    /**
     * Schedule this task after a delay given by [delayProducer].
     */
    fun scheduleIn(delayProducer: DelayProducer): TaskFlow<PARAMETER, RESULT> {
        checkQueued()
        this.delayProducer = delayProducer
        return this
    }

    /**
     * Make this task repeating
     * @param repeatTime : the delay between the end of each task iteration (in milliseconds)
     */
    fun repeat(repeatTime: Long): TaskFlow<PARAMETER, RESULT> {
        checkQueued()
        // The interval never drops below 32 ms, so repeat(10) stores 32.
        this.repeatMilliseconds = max(32L, repeatTime)
        return this
    }

    /**
     * Adding a tag on the task
     * @param tag the tag, also applied to the continuations
     */
    fun tag(tag: String): TaskFlow<PARAMETER, RESULT> {
        checkQueued()
        this.tag = tag
        var continuation = taskFlowContinuation
        while (continuation != null) {
            // Like onFail, the tag is pushed only to continuations linked at the time of the call.
            continuation.tag = tag
            continuation = continuation.taskFlowContinuation
        }
        return this
    }

    /**
     * Add parameter to the task
     *
     * @param parameters the input value for the first action.
     */
    fun parameters(parameters: PARAMETER): TaskFlow<PARAMETER, RESULT> {
        this.parameters = parameters
        return this
    }

    /**
     * Cancel this task or a chain of task that have not been executed and not yet starting to execute.
     */
    fun cancel() {
        // A non-cancelable flow ignores the call, and its continuations are then left untouched as
        // well.
        if (cancelable) {
            synchronized(lock) {
                status = TaskFlowStatus.CANCELED
            }
            // Cancels the rest of the chain recursively before the manager is told about this id.
            taskFlowContinuation?.cancel()
            TaskManager.cancel(id)
        }
    }

    /**
     * Puts the [TaskFlow] queue and schedule the execution
     */
    fun enqueue(): TaskFlow<PARAMETER, RESULT> {
        // Enqueuing without parameters throws, because the first task needs an input.
        if (parameters == null)
            throw IllegalStateException("Parameters must be defined before execute the task")

        synchronized(lock) {
            // A flow canceled before enqueue stays canceled and is not handed to the manager.
            if (status == TaskFlowStatus.CANCELED) return this
            // The status changes before the manager receives the flow, so from this point checkQueued
            // rejects any further linking.
            status = TaskFlowStatus.QUEUED
        }

        TaskManager.enqueue(this)
        return this
    }

    /**
     * Make this task not cancelable
     */
    fun notCancelable(): TaskFlow<PARAMETER, RESULT> {
        this.cancelable = false
        return this
    }

    override fun toString(): String = "TaskFlow : $tag | Status=$status"

    /**
     * Orders by next wake-up time, earliest first. Two flows with the same wake-up compare as 0
     * even when they differ otherwise, so this ordering is not the same as equals.
     */
    override fun compareTo(other: TaskFlow<*, *>): Int = when {
        this.nextWakeUp < other.nextWakeUp -> -1
        this.nextWakeUp == other.nextWakeUp -> 0
        else -> 1
    }

    override fun writeToParcel(destination: Parcel, flags: Int) {
        destination.writeLong(id)
        destination.writeString(taskClassName)
        destination.writeEnum(threadContext)
        // Written as a byte of 1 or 0. Reading treats only 1 as true.
        destination.writeByte((if (automaticContinuation) 1 else 0).toByte())
        destination.writeString(status.name)
        destination.writeParcelable(parameters, 0)
        destination.writeParcelable(taskFlowOnFail, 0)
        destination.writeLong(scheduleMilliseconds)
        destination.writeLong(repeatMilliseconds)
        destination.writeString(tag)
        destination.writeParcelable(condition, 0)
        // Only the class name goes into the parcel. The instance is rebuilt on read.
        destination.writeString(validator?.javaClass?.name)
        destination.writeParcelable(taskFlowContinuation, 0)
        destination.writeParcelable(additionalInformation, 0)
        destination.writeParcelable(taskFlowListener, 0)
        destination.writeParcelable(taskCombinator, 0)
        destination.writeString(delayProducer?.javaClass?.name)
        destination.compatWriteBoolean(cancelable)
    }

    /**
     * Compares ids, configuration and the whole continuation chain, recursively. The listener,
     * combinator, delay producer, additional information, cancelable flag and nextWakeUp are not
     * part of equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        else if (other is TaskFlow<*, *>) {
            val otherTaskFlow = other as TaskFlow<Nothing, Nothing>
            return this.id == otherTaskFlow.id &&
                    this.taskClassName == otherTaskFlow.taskClassName &&
                    this.threadContext == otherTaskFlow.threadContext &&
                    this.automaticContinuation == otherTaskFlow.automaticContinuation &&
                    this.status == otherTaskFlow.status &&
                    this.parameters == otherTaskFlow.parameters &&
                    this.taskFlowOnFail == otherTaskFlow.taskFlowOnFail &&
                    this.scheduleMilliseconds == otherTaskFlow.scheduleMilliseconds &&
                    this.repeatMilliseconds == otherTaskFlow.repeatMilliseconds &&
                    this.tag == otherTaskFlow.tag &&
                    this.condition == otherTaskFlow.condition &&
                    this.validator == otherTaskFlow.validator &&
                    this.taskFlowContinuation == otherTaskFlow.taskFlowContinuation
        }
        return false
    }

    /**
     * Gives a separate continuation chain and fail chain, so changes to the copy's links leave
     * this flow's links alone. Parameters, listener, combinator, validator and delay producer are
     * shared, not duplicated.
     */
    internal fun copy(): TaskFlow<PARAMETER, RESULT> {
        val task = TaskFlow<PARAMETER, RESULT>(this.id, this.taskClassName, this.threadContext)
        // The copy keeps both id and parentID, so it stays tied to the same position in its parent
        // chain.
        task.parentID = this.parentID
        task.taskFlowContinuation = this.taskFlowContinuation?.copy()
        task.taskFlowListener = this.taskFlowListener
        task.automaticContinuation = this.automaticContinuation
        task.taskCombinator = this.taskCombinator
        task.condition = this.condition
        task.validator = this.validator
        task.status = this.status
        task.parameters = this.parameters
        task.taskFlowOnFail = this.taskFlowOnFail?.copy()
        task.scheduleMilliseconds = this.scheduleMilliseconds
        task.delayProducer = this.delayProducer
        task.repeatMilliseconds = this.repeatMilliseconds
        task.nextWakeUp = this.nextWakeUp
        task.tag = this.tag
        task.additionalInformation = this.additionalInformation
        task.cancelable = this.cancelable
        return task
    }

    override fun describeContents(): Int = 0
}
