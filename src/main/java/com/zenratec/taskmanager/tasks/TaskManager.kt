/*
 * Schedules and runs chains of tasks on a single dispatcher thread and tracks which activities of
 * the app are in the foreground. Callers pass a TaskFlow to enqueue, which stamps it with a due
 * time and puts it in a priority queue; the dispatcher loop in doRun sleeps until the head is due,
 * then hands it to ThreadPool. playTaskFlow then walks the chain link by link, moving work to the
 * main thread, a worker or a foreground-notification context, and follows continuation or failure
 * links. The queue, the cancel set, the repeat registry and the list of tasks parked until the
 * foreground notification is on are shared across threads, each guarded by its own lock.
 */
package com.zenratec.taskmanager.tasks

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.ACTIVITY_RECOGNITION
import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.PowerManager
import android.os.SystemClock
import android.view.Display

import com.zenratec.cachemanager.CacheManager
import com.zenratec.taskmanager.conditions.ConditionBuilder
import com.zenratec.taskmanager.conditions.Validator
import com.zenratec.taskmanager.io.StartThreadIOInitializationTask
import com.zenratec.taskmanager.location.RegisterLocationUpdateTask
import com.zenratec.taskmanager.motion.MotionActiveState
import com.zenratec.taskmanager.motion.MotionLauncher
import com.zenratec.taskmanager.motion.UpdateMotionActiveStateTask
import com.zenratec.taskmanager.network.NetworkAllowState
import com.zenratec.taskmanager.network.NetworkState
import com.zenratec.taskmanager.network.RegisterNetworkAllowStateTask
import com.zenratec.taskmanager.network.RegisterNetworkUpdateTask
import com.zenratec.taskmanager.permissions.PermissionCheckTask
import com.zenratec.taskmanager.screen.RegisterScreenOnOffTask
import com.zenratec.taskmanager.screen.ScreenOnState
import com.zenratec.taskmanager.services.ForegroundNotificationTaskService
import com.zenratec.taskmanager.services.RebootState
import com.zenratec.taskmanager.states.ApplicationForegroundState
import com.zenratec.taskmanager.states.StateManager
import com.zenratec.taskmanager.threadpool.ThreadPool
import com.zenratec.taskmanager.tools.SynchronizedTreeSet
import com.zenratec.taskmanager.tools.debugTaskError
import com.zenratec.taskmanager.tools.debugTaskVerbose
import com.zenratec.taskmanager.tools.removeOn

import java.lang.ref.WeakReference
import java.util.PriorityQueue
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object TaskManager : Application.ActivityLifecycleCallbacks {

    /**
     * Runs once on the dispatcher thread before systemInitialization; set by launchThread, which
     * must run before the thread starts.
     */
    private lateinit var doWhenThreadStart: () -> Unit

    /**
     * Weak, so the singleton never keeps a Context alive; replaced by launchThread and
     * injectContext.
     */
    private lateinit var applicationContext: WeakReference<Context>

    // Thread
    @Volatile
    private var mainThread: Thread? = null
    /**
     * Lazy, so the main Looper is only looked up on first use, from any thread.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Ordered by TaskFlow's natural ordering, so the dispatcher only ever looks at the head; every
     * access is synchronized on the queue itself.
     */
    private val taskQueue = PriorityQueue<TaskFlow<*, *>>()

    /**
     * Set only while the dispatcher is inside `lock.wait`. `wakeUp` sends a notify only in that
     * window; otherwise it leaves a request that makes the next wait return at once.
     */
    private val waiting = AtomicBoolean(false)
    /**
     * Guarded by lock. It remembers a wakeUp that arrived while the dispatcher was not waiting, so
     * that signal is not lost.
     */
    private var wakeUpRequested = false
    /**
     * Monitor for the dispatcher's wait and notify, and for starting or stopping the thread.
     */
    private val lock = Object()
    /**
     * IDs of canceled links, checked by playTaskFlow before each link runs; cleared again per
     * chain by removeCancelStatus.
     */
    private val canceledTasks = SynchronizedTreeSet<Long>()
    /**
     * Each entry pairs the IDs of every link in a repeating chain's continuation path with the
     * chain's head, so finishing any link can find the head to queue again.
     */
    private val repeatedTasks = mutableListOf<Pair<TreeSet<Long>, TaskFlow<*, *>>>()

    // Foreground notification
    private val foregroundNotificationEnabled = AtomicBoolean(false)
    /**
     * Links whose context needs a foreground notification, held here until
     * foregroundNotificationStateChanged(true) moves them into taskQueue.
     */
    private val waitingForForegroundNotification = mutableListOf<TaskFlow<*, *>>()
    /**
     * How many running chains currently hold the foreground notification; the service is stopped
     * when this drops to zero.
     */
    private val numberTaskNeedsNotification = AtomicInteger(0)

    /**
     * Cleared by stopAll to make doRun's loop exit; set again by launchThread.
     */
    private val alive = AtomicBoolean(true)
    fun applicationActive() = applicationActive.get()
    /**
     * True while activitiesActives has at least one entry; updated on pause and resume.
     */
    private val applicationActive = AtomicBoolean(false)
    /**
     * Class names of resumed activities, so two live instances of the same class share one entry.
     */
    private val activitiesActives = TreeSet<String>()
    private var currentActivity = WeakReference<Activity?>(null)
    /**
     * Holds Long.MAX_VALUE while the queue is empty, the remaining delay in milliseconds while the
     * head is not yet due, and 1 while a task is being dispatched.
     */
    internal var nextWakeupTime = Long.MAX_VALUE
        private set

    /**
     * Posts to the main Looper, so the runnable runs later on the UI thread even when called from
     * it.
     */
    fun runOnUIThread(runnable: Runnable) {
        mainHandler.post(
            runnable
        )
    }

    fun <P> runOnUIThread(
        task: TaskUI<P>,
        parameter: P
    ) {
        runOnUIThread(TaskUIRunnable(task, parameter))
    }

    /**
     * Under lock, alive is cleared and the waiting dispatcher is woken, so its loop condition
     * fails and the thread ends. mainThread is nulled so a later launchThread can start a new
     * thread. Queued and parked tasks are then dropped; chains already handed to other threads are
     * not stopped.
     */
    internal fun stopAll() {
        synchronized(lock) {
            alive.set(false)
            wakeUp()
            mainThread = null
        }
        // Clear all pending foreground notification tasks
        synchronized(waitingForForegroundNotification) { waitingForForegroundNotification.clear() }

        // Clear all pending tasks
        synchronized(taskQueue) { taskQueue.clear() }
    }

    /**
     * Returns true only if a new dispatcher thread was started, false if one already exists. In
     * both cases wakeUp runs afterwards, so a running dispatcher rechecks its queue. The thread is
     * a daemon, so it does not keep the process alive.
     */
    @JvmOverloads
    internal fun launchThread(applicationContext: Context, doWhenThreadStart: () -> Unit = {}) =
        synchronized(lock) {
            if (mainThread == null) {
                alive.set(true)
                TaskManager.applicationContext = WeakReference(applicationContext)
                this.doWhenThreadStart = doWhenThreadStart
                mainThread = Thread { doRun() }
                mainThread!!.isDaemon = true
                mainThread!!.priority = Thread.MAX_PRIORITY
                mainThread!!.start()
                true
            } else false
        }.also { wakeUp() }

    /**
     * Only swaps the Context reference; the running thread keeps going and reads the new value on
     * its next applicationContext() call.
     */
    internal fun injectContext(applicationContext: Context) {
        synchronized(lock) {
            TaskManager.applicationContext = WeakReference(applicationContext)
        }
    }

    /**
     * Both flags are read under lock, which closes the gap between the dispatcher deciding to wait
     * and calling wait. If wakeUp arrives first, the stored request makes the next waiting call
     * return without blocking.
     */
    internal fun wakeUp() {
        synchronized(lock) {
            wakeUpRequested = true
            if (waiting.get()) {
                lock.notify()
            }
        }
    }

    /**
     * A time of 0 makes Object.wait block until notified. Example: head due in 500 ms gives
     * waiting(500), which returns after 500 ms or at the first wakeUp, whichever comes first.
     * Clearing wakeUpRequested afterwards means a single request wakes the dispatcher only once.
     */
    private fun waiting(time: Long) {
        synchronized(lock) {
            waiting.set(true)
            if (!wakeUpRequested) {
                lock.wait(time)
            }
            wakeUpRequested = false
            waiting.set(false)
        }
    }

    /**
     * Throws if the weak reference was cleared, or if neither launchThread nor injectContext has
     * run yet.
     */
    fun applicationContext(): Context = applicationContext.get()!!
    /**
     * A link counts as canceled either by its own status or by its ID having been passed to
     * cancel.
     */
    fun <P : Parcelable, R : Parcelable> isCanceled(taskFlow: TaskFlow<P, R>) =
        (taskFlow.status == TaskFlowStatus.CANCELED) || canceledTasks.contains(taskFlow.id)

    internal fun isCanceled(taskFlowID: Long) = canceledTasks.contains(taskFlowID)

    /**
     * Marks the ID so a chain already running skips that link, then removes queued or parked flows
     * with that ID. It also drops any repeat entry whose chain contains the ID, so canceling any
     * link of a repeating chain stops its repetition.
     */
    internal fun cancel(taskFlowID: Long) {
        canceledTasks.add(taskFlowID)
        synchronized(taskQueue) {
            taskQueue.removeOn { it.id == taskFlowID }
        }
        synchronized(waitingForForegroundNotification) {
            waitingForForegroundNotification.removeOn {
                it.id == taskFlowID
            }
        }
        synchronized(repeatedTasks) {
            repeatedTasks.removeOn { it.first.contains(taskFlowID) }
        }
    }

    /**
     * For a repeating flow, the IDs of the whole continuation path are registered, only once per
     * flow instance (identity check). A delayProducer, when present, overrides
     * scheduleMilliseconds. A negative delay leaves the flow out of the queue, though its repeat
     * entry stays. Example: scheduleMilliseconds 0 and no producer makes the flow due at once.
     */
    internal fun <P : Parcelable, R : Parcelable> enqueue(taskFlow: TaskFlow<P, R>) {
        if (taskFlow.repeatMilliseconds > 0) {
            val ids = TreeSet<Long>()
            var current: TaskFlow<*, *>? = taskFlow
            while (current != null) {
                ids.add(current.id)
                current = current.taskFlowContinuation
            }
            synchronized(repeatedTasks) {
                if (repeatedTasks.none { it.second === taskFlow }) {
                    repeatedTasks.add(Pair(ids, taskFlow))
                }
            }
        }
        (taskFlow.delayProducer?.produceDelay(applicationContext()) ?: taskFlow.scheduleMilliseconds)
            .let {
                if (it >= 0) {
                    enqueue(taskFlow, it)
                }
            }
    }

    /**
     * The due time is based on elapsedRealtime, so wall-clock changes do not shift it. It is set
     * under the queue lock together with the offer, so the dispatcher never sees the flow without
     * its due time.
     */
    private fun <P : Parcelable, R : Parcelable> enqueue(taskFlow: TaskFlow<P, R>, delayInMilliseconds: Long) {
        debugTaskVerbose("TaskManager.enqueue taskFlow=$taskFlow")
        debugTaskVerbose("TaskManager.enqueue delayInMilliseconds=$delayInMilliseconds")
        synchronized(taskQueue) {
            taskFlow.nextWakeUp = SystemClock.elapsedRealtime() + delayInMilliseconds
            taskQueue.offer(taskFlow)
        }
        wakeUp()
    }


    /**
     * Runs the block on ThreadPool without going through the queue, conditions or cancellation.
     */
    internal fun parallel(task: () -> Unit) {
        ThreadPool.enqueue(task)
    }

    /**
     * Disabling only records the flag. Enabling moves every parked link back into taskQueue with
     * the nextWakeUp it already carries, and wakes the dispatcher only if something was moved. On
     * that next run, playTaskFlow sees the flag set and counts the link instead of parking it
     * again.
     */
    internal fun foregroundNotificationStateChanged(enabled: Boolean) {
        foregroundNotificationEnabled.set(enabled)
        if (enabled) {
            synchronized(waitingForForegroundNotification) {
                val needWakeUp = !waitingForForegroundNotification.isEmpty()
                synchronized(taskQueue) {
                    waitingForForegroundNotification.forEach {
                        taskQueue.offer(it)
                    }
                }
                waitingForForegroundNotification.clear()
                if (needWakeUp) {
                    wakeUp()
                }
            }
        }
    }

    /**
     * Runs a chain on the calling thread, whose context is threadContext, until the chain ends or
     * must move elsewhere. currentID keeps the ID of the last link to finish normally; -1 means no
     * repeat should follow. After the loop, that ID is used to queue a repeating chain's head
     * again.
     */
    internal fun playTaskFlow(taskFlow: TaskFlow<*, *>, threadContext: ThreadContext) {
        debugTaskVerbose("Play $taskFlow in $threadContext")
        var current: TaskFlow<*, *>? = taskFlow
        var currentThreadContext: ThreadContext = threadContext
        var currentID = -1L
        while (current != null) {
            currentID = current.id
            debugTaskVerbose("CURRENT ID = $currentID")
            debugTaskVerbose("Current task $current in $currentThreadContext")
            if (isCanceled(current)) {
                debugTaskVerbose("Canceled task $current")
                // A canceled link is skipped, and its failure link, if any, gets error code -2 and
                // runs next.
                current.taskFlowOnFail?.parameters(TaskError(-2, "Canceled task"))
                // The count is still held only while the canceled link runs in the current context.
                val canceledThreadContext = current.threadContext
                current = current.taskFlowOnFail
                if (current == null) {
                    // Nothing to execute
                    if (currentThreadContext.foregroundNotification() && canceledThreadContext == currentThreadContext && numberTaskNeedsNotification.decrementAndGet() == 0) {
                        ForegroundNotificationTaskService.stopForegroundNotification(applicationContext())
                    }
                    return
                }
            }

            debugTaskVerbose("Current task $current in $currentThreadContext")

            // A link whose context differs from the current one is either handed to another thread
            // (delegate) or adopted here. Work bound for the main thread is posted to the handler.
            // From the main thread, other work is first sent to ThreadPool as INDEPENDENT and
            // resolved there.
            if (currentThreadContext != current.threadContext) {
                debugTaskVerbose("Change $current to  ${current.threadContext}")
                var delegate = false
                if (current.threadContext == ThreadContext.MAIN_THREAD) {
                    mainHandler.post(TaskFlowRunnable(current, ThreadContext.MAIN_THREAD))
                    delegate = true
                } else {
                    if (currentThreadContext != ThreadContext.MAIN_THREAD) {
                        // Moving into a notification context starts the service every time. The
                        // link runs here only once the service reports it is enabled; until then
                        // it is parked and this chain returns.
                        if (current.threadContext.foregroundNotification()) {
                            debugTaskVerbose("startForegroundNotification : ${applicationActive.get()}")
                            ForegroundNotificationTaskService.startForegroundNotification(
                                applicationContext(),
                                applicationActive.get(), current
                            )
                            if (!foregroundNotificationEnabled.get()) {
                                debugTaskVerbose("Foreground notification: Wait foreground notification")
                                synchronized(waitingForForegroundNotification) {
                                    waitingForForegroundNotification.add(current)
                                }
                                delegate = true // Task is queued again once the foreground notification is enabled
                            } else {
                                numberTaskNeedsNotification.getAndIncrement()
                                currentThreadContext = current.threadContext
                                debugTaskVerbose("Foreground notification: Waiting:" + numberTaskNeedsNotification.get())
                            }
                        } else if (currentThreadContext.foregroundNotification()) {
                            currentThreadContext = current.threadContext
                        }
                    } else {
                        ThreadPool.enqueue(TaskFlowRunnable(current, ThreadContext.INDEPENDENT))
                        delegate = true
                    }
                }

                if (delegate) {
                    currentID = -1
                    debugTaskVerbose("$current delegated to other thread context")
                    return
                }
            }

            try {
                var taskResult: TaskResult<Parcelable>? = null
                debugTaskVerbose("Execute $current")
                // Missing parameters throw here and are handled by the catch below as a failure
                // with code -1.
                val parameter = current.parameters!!
                val validator = current.validator as? Validator<Parcelable>
                // A link's own validator takes precedence over its condition checked against
                // StateManager.
                val stateIsValid = if (validator != null) {
                    validator.validate(parameter)
                } else {
                    StateManager.stateIsValid(current.condition)
                }
                if (stateIsValid) {
                    val taskClassName = current.taskClassName
                    debugTaskVerbose("Valid execution of $current => $taskClassName")
                    // An empty class name means the link is a combinator. It takes over the rest
                    // of the chain, but currentID is kept, so a repeating chain is still queued
                    // again afterwards.
                    if (taskClassName.isEmpty()) {
                        current.taskCombinator!!.launch(current)
                        current = null
                    } else {
                        val task =
                            Class.forName(taskClassName).getConstructor().newInstance() as Task<Parcelable, Parcelable>
                        task.taskFlowID(current.parentID)
                        taskResult = task.execute(parameter)
                    }
                } else {
                    debugTaskVerbose("$current condition ${current.condition} failed!")
                    // A failed condition is treated as success with the input passed through
                    // unchanged, so the next link receives the same parameter.
                    taskResult = TaskResult.taskSucceed(parameter)
                }

                if (taskResult != null && current != null) {
                    debugTaskVerbose("Result $taskResult")
                    val taskFlowListener = current.taskFlowListener as TaskFlowListener<Parcelable, Parcelable>?
                    if (taskFlowListener != null) {
                        taskFlowListener.taskFlowResult(current as TaskFlow<Parcelable, Parcelable>, taskResult)
                    }
                    if (taskResult.taskError == null) {
                        if (taskResult.result != null) {
                            debugTaskVerbose("Succeed : " + taskResult.result)
                            // Only automatic continuation passes the result on. Without it, or
                            // with a null result, the chain stops with currentID -1, so no repeat
                            // follows.
                            if (current.automaticContinuation) {
                                (current.taskFlowContinuation as TaskFlow<Parcelable, *>?)?.parameters(taskResult.result!!)
                                current = current.taskFlowContinuation
                                if (current != null) {
                                    // A plain next link with scheduleMilliseconds > 0 blocks this
                                    // worker thread for that long before running. A repeating next
                                    // link is queued through the public enqueue instead, which
                                    // registers it as its own repeat head.
                                    if (current.repeatMilliseconds <= 0) {
                                        // Execute now
                                        if (current.scheduleMilliseconds > 0) {
                                            Thread.sleep(current.scheduleMilliseconds)
                                        }
                                    } else {
                                        // Schedule this taskFlow
                                        enqueue(current)
                                        current = null
                                        currentID = -1
                                    }
                                }
                            } else {
                                current = null
                                currentID = -1
                            }
                        } else {
                            current = null
                            currentID = -1
                        }
                    } else {
                        debugTaskVerbose("Failed :  " + taskResult.taskError)
                        // On error, the failure link receives the TaskError and runs next;
                        // currentID -1 stops any repeat.
                        current!!.taskFlowOnFail?.parameters(taskResult.taskError!!)
                        current = current!!.taskFlowOnFail
                        currentID = -1
                    }
                }
            } catch (e: Exception) {
                // Any exception, including reflection or cast failures, becomes a TaskError with
                // code -1 for the failure link.
                debugTaskError("Failed to play task ${current!!.tag} : $e", e)
                current!!.taskFlowOnFail?.parameters(TaskError(-1, "Failed to play task ${current!!.tag} : $e"))
                current = current.taskFlowOnFail
                currentID = -1
            }

            // The count is released when the chain ends or leaves the notification context.
            // Example: two chains each holding it give a count of 2; the first to finish leaves 1
            // and the service keeps running, and the second brings it to 0 and stops it.
            if (currentThreadContext.foregroundNotification() && (current == null || current.threadContext != currentThreadContext)) {
                debugTaskVerbose("Foreground notification: Will free : ${numberTaskNeedsNotification.get()}")
                if (numberTaskNeedsNotification.decrementAndGet() == 0) {
                    debugTaskVerbose("Foreground notification: stopForegroundNotification")
                    ForegroundNotificationTaskService.stopForegroundNotification(
                        applicationContext()
                    )
                }
            }
        }
        debugTaskVerbose("Signal ID = $currentID")
        // The lookup runs under the registry lock, but the enqueue runs outside it, because
        // enqueue takes other locks.
        val repeatedTaskFlow = synchronized(repeatedTasks) {
            repeatedTasks.firstOrNull { it.first.contains(currentID) }?.second
        }
        repeatedTaskFlow?.let { enqueue(it, it.repeatMilliseconds) }
    }

    /**
     * Runs on the dispatcher thread: first the start callback, then systemInitialization, whose
     * enqueues fill the queue before the loop starts. The loop also ends if mainThread now points
     * to a newer thread, so an old thread left over from stopAll cannot keep running.
     */
    private fun doRun() = doWhenThreadStart().also { systemInitialization() }.let {
        while (alive.get() && mainThread === Thread.currentThread()) {
            val taskFlow = synchronized(taskQueue) {
                // peek does not remove the head, so a flow queued meanwhile with an earlier due
                // time is picked up on the next pass.
                if (taskQueue.isEmpty()) null else taskQueue.peek()
            }
            if (taskFlow == null) {
                nextWakeupTime = Long.MAX_VALUE
                debugTaskVerbose("No task to do")
                waiting(0)
            } else {
                debugTaskVerbose("Task to do : $taskFlow")
                // Example: nextWakeUp 10,500 and elapsedRealtime 10,000 give a delay of 500, so
                // the dispatcher waits up to 500 ms and then checks the head again.
                val delay = taskFlow.nextWakeUp - SystemClock.elapsedRealtime()
                if (delay > 0) {
                    nextWakeupTime = delay
                    debugTaskVerbose("$taskFlow wait $delay ms")
                    waiting(delay)
                } else {
                    debugTaskVerbose("start $taskFlow")
                    nextWakeupTime = 1
                    // Removed before dispatch so the next pass does not run it twice; the chain
                    // then starts in INDEPENDENT context on a pool thread.
                    synchronized(taskQueue) { taskQueue.remove(taskFlow) }
                    ThreadPool.enqueue(TaskFlowRunnable(taskFlow, ThreadContext.INDEPENDENT))
                }
            }
        }
    }

    /**
     * Walks only the continuation links, not failure links, clearing cancel marks and status so
     * the chain can be queued again.
     */
    internal fun <PARAMETER : Parcelable, RESULT : Parcelable> removeCancelStatus(taskFlow: TaskFlow<PARAMETER, RESULT>) {
        var current: TaskFlow<PARAMETER, RESULT>? = taskFlow
        while (current != null) {
            canceledTasks.remove(current.id)
            current.status = TaskFlowStatus.NOT_QUEUED
            current = current.taskFlowContinuation as TaskFlow<PARAMETER, RESULT>?
        }
    }

    /**
     * The background state is pushed only when no resumed activity remains; a pause that leaves
     * another activity resumed pushes nothing.
     */
    override fun onActivityPaused(activity: Activity) {
        synchronized(activitiesActives) {
            if (activity != null) {
                activitiesActives.remove(activity.javaClass.name)
            }
            applicationActive.set(!activitiesActives.isEmpty())
        }
        if (!applicationActive.get()) {
            StateManager.pushState(ApplicationForegroundState(false))
        }
        debugTaskVerbose("onActivityPaused => Active:${applicationActive.get()}")
    }

    /**
     * Each resume pushes the foreground state and wakes the dispatcher so due work is rechecked.
     */
    override fun onActivityResumed(activity: Activity) {
        synchronized(activitiesActives) {
            if (activity != null) {
                currentActivity = WeakReference(activity)
            }
            if (activity != null) {
                activitiesActives.add(activity.javaClass.name)
            }
            applicationActive.set(!activitiesActives.isEmpty())
        }
        if (applicationActive.get()) {
            StateManager.pushState(ApplicationForegroundState(true))
        }
        wakeUp()
        debugTaskVerbose("onActivityResumed => Active:${applicationActive.get()}")
    }

    override fun onActivityStarted(activity: Activity) {
        synchronized(activitiesActives) {
            if (activity != null) {
                currentActivity = WeakReference(activity)
            }
        }
    }

    /**
     * Returns the most recently created, started or resumed activity, or null once it has been
     * garbage-collected.
     */
    fun currentActivity() = currentActivity.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(activitiesActives) {
            if (activity != null) {
                currentActivity = WeakReference(activity)
            }
        }
    }

    /**
     * Matches are collected under the locks but canceled after both locks are released. Only
     * parked or queued flows are matched, not chains already running on other threads. Returns
     * true if at least one matched.
     */
    fun cancelTasksByTag(tag: String): Boolean {
        val taskToCancel = mutableListOf<TaskFlow<*, *>>()
        synchronized(waitingForForegroundNotification) {
            waitingForForegroundNotification.forEach {
                if (tag == it.tag) {
                    taskToCancel.add(it)
                }
            }
        }
        synchronized(taskQueue) {
            taskQueue.forEach {
                if (tag == it.tag) {
                    taskToCancel.add(it)
                }
            }
        }
        taskToCancel.forEach {
            it.cancel()
        }
        return !taskToCancel.isEmpty()
    }

    /**
     * Checks the same two places as cancelTasksByTag, so a running chain with this tag is not
     * reported.
     */
    fun taskExists(tag: String): Boolean {
        synchronized(waitingForForegroundNotification) {
            if (waitingForForegroundNotification.any { tag == it.tag }) {
                return true
            }
        }
        synchronized(taskQueue) {
            if (taskQueue.any { tag == it.tag }) {
                return true
            }
        }
        return false
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * Runs on the dispatcher thread before the loop, so each enqueue here only queues work.
     * Initial screen, network-allowed, motion and connectivity states are pushed before the
     * matching registration tasks, so conditions have a value from the start.
     */
    private fun systemInitialization() {
        val context = applicationContext()
        // SCREEN MANAGEMENT
        val on: Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            val displayManager =
                context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            // Display 0 is the default display; only STATE_ON counts as on.
            val display = displayManager.getDisplay(0)
            if (display.state == Display.STATE_ON)
                true
            else
                false
        } else {
            val powerManager =
                context.getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.isScreenOn()
        }

        debugTaskVerbose(">> SCREEN IS ${if (on) "ON" else "OFF"} <<")


        taskFlow(StartThreadIOInitializationTask()).enqueue()
        StateManager.pushState(ScreenOnState(on))
        taskFlow(RegisterScreenOnOffTask()).enqueue()

        // Below API 23 there is no idle mode, so network is always reported as allowed.
        val networkAllowed: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager = context.getSystemService(PowerManager::class.java)
            powerManager!!.isDeviceIdleMode.not()
        } else {
            true
        }
        StateManager.pushState(NetworkAllowState(networkAllowed))
        taskFlow(RegisterNetworkAllowStateTask()).enqueue()

        // Restores the last saved motion flag from the cache, defaulting to true when none is
        // stored.
        StateManager.pushState(
            MotionActiveState(
                CacheManager.INSTANCE.getBoolean(
                    "MotionActiveState",
                    true
                )
            )
        )

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val doYouHaveNetworkConnection = connectivityManager.activeNetworkInfo?.isConnected == true
        StateManager.pushState(NetworkState(doYouHaveNetworkConnection))
        debugTaskVerbose("Network connectivityManager.activeNetworkInfo.isConnected=$doYouHaveNetworkConnection")

        // I listen for network update
        ConditionBuilder()
            .onPermission(ACCESS_NETWORK_STATE)
            .execute(
                    taskFlow(RegisterNetworkUpdateTask()).tag(
                        "RegisterNetworkUpdateTask"
                    )
            )
            .tag("RegisterNetworkUpdateTask")
            .build()

        // I listen for location update
        ConditionBuilder()
            .onPermission(ACCESS_FINE_LOCATION)
            .execute(
                    taskFlow(RegisterLocationUpdateTask()).tag(
                        "RegisterLocationUpdateTask"
                    )
            )
            .tag("RegisterLocationUpdateTask")
            .build()

        // Each foreground-state event schedules a permission check 4096 ms later.
        ConditionBuilder()
            .onEvent(ApplicationForegroundState::class.java)
            .execute(
                taskFlow(PermissionCheckTask()).scheduleIn(4096L).tag("Permission check")
            )
            .tag("Permission check")
            .build()

        // The activity-recognition permission is required only on Android Q and later; before
        // that, motion state alone gates MotionLauncher.
        ConditionBuilder()
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    onPermission(ACTIVITY_RECOGNITION)
                }
            }
            .on(MotionActiveState(true))
            .execute(MotionLauncher)
            .tag("MotionLauncher")
            .build()

        ConditionBuilder()
            .onEvent(MotionActiveState::class.java)
            .execute(UpdateMotionActiveStateTask())
            .tag("UpdateMotionActiveStateTask")
            .build()

        taskFlow(TaskConfigureForegroundNotification()).enqueue()

        // Wall-clock time of the last boot. Example: currentTimeMillis 1,000,000 and
        // elapsedRealtime 200,000 give 800,000.
        StateManager.pushState(RebootState(System.currentTimeMillis() - SystemClock.elapsedRealtime()))
    }
}
