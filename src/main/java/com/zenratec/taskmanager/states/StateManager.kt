package com.zenratec.taskmanager.states

import com.zenratec.taskmanager.tasks.taskFlow
import com.zenratec.taskmanager.threadpool.Queue
import com.zenratec.taskmanager.tools.debugTaskVerbose

import java.util.concurrent.atomic.AtomicBoolean

/**
 * State Manager
 * ----------------------
 * Manage all states of different object or threads keeping different values of parameters.
 * The other threads (tasks) can access to these states anytime and take their proper decision
 * regarding the current state at their execution
 *
 */
object StateManager : Runnable {

    /**
     * One state per runtime class. A new state of that class replaces the previous one.
     */
    private val states: HashMap<Class<out State>, State> = HashMap()
    private val statesListeners: HashMap<Class<out State>, MutableList<StateListener>> = HashMap()

    // preparing queue
    private val lock = java.lang.Object()
    private val waiting = AtomicBoolean(false)
    private val stateQueue = Queue<StateOperation>()
    /**
     * The worker thread starts when this object is first initialised.
     */
    private var currentThread = Thread(this).apply { start() }

    override fun run() {
        while (true) {
            // Waiting for items in queue
            val stateOperation: StateOperation = synchronized(lock) {
                // The loop re-checks the queue after every wakeup, so a spurious or interrupted
                // wait just waits again.
                while (stateQueue.empty) {
                    // Lets enqueueOperation skip notify while the worker is busy.
                    waiting.set(true)
                    try {
                        lock.wait()
                    } catch (e: Exception) {
                    }
                    waiting.set(false)
                }
                // Dequeued under the lock but applied outside it, so pushers are not blocked by
                // listener callbacks.
                stateQueue.outqueue()
            }

            val state = stateOperation.state
            val c = state::class.java
            if (stateOperation.toAdd) {
                // Equal states are ignored without firing listeners, but a waiting pushAndWait
                // caller is still notified below.
                if (synchronized(states) { states[c] } != state) {
                    debugTaskVerbose("FIRE : $state")
                    synchronized(states) { states[c] = state }
                    synchronized(statesListeners) {
                        // Iterates over a copy, so a listener may register or unregister during
                        // its callback on this same thread.
                        statesListeners[c]?.toTypedArray()?.forEach {
                            it.stateChanged(state)
                        }
                    }
                }
            } else {
                // Removal never notifies listeners.
                synchronized(states) { states.remove(c) }
            }
            stateOperation.lock?.let {
                synchronized(it) {
                    it.notifyAll()
                }
            }
        }
    }

    /**
     * Register the listener to receive the event on the state
     *
     * @param stateClass  the Class of the state to register
     * @param listener the listener to register
     */
    fun register(stateClass: Class<out State>, listener: StateListener) {
        synchronized(statesListeners) {
            statesListeners.getOrPut(stateClass) { mutableListOf() }.add(listener)
        }
    }

    /**
     * Unregister the listener to receive the event on the state
     *
     * @param stateClass  the Class of the state to unregister
     * @param listener the listener to unregister
     */
    fun unregister(stateClass: Class<out State>, listener: StateListener) {
        synchronized(statesListeners) {
            statesListeners[stateClass]?.remove(listener)
        }
    }

    private fun enqueueOperation(state: State, toAdd : Boolean, lock: java.lang.Object? = null) {
        synchronized(this.lock) {
            stateQueue.enqueue(StateOperation(state, toAdd, lock))
            if (waiting.get()) {
                this.lock.notify()
            }
            // If the worker has died, for example after a listener throws, the next enqueue starts
            // a replacement. waiting is cleared because the new thread sets it itself.
            if (!currentThread.isAlive || currentThread.isInterrupted) {
                debugTaskVerbose("********************************")
                debugTaskVerbose("*** /!\\ /!\\ /!\\ /!\\ /!\\ ***")
                debugTaskVerbose("*** State manager revival  ***")
                debugTaskVerbose("*** /!\\ /!\\ /!\\ /!\\ /!\\ ***")
                debugTaskVerbose("********************************")
                waiting.set(false)
                currentThread = Thread(this)
                currentThread.start()
            }
        }
    }

    /**
     * Push a new state to all object of this class. The other objects will be informed of this push
     *
     * @param state  the updated state
     */
    fun pushState(state : State) {
        debugTaskVerbose("StateManager.pushState : $state")
        // state set to avoid to set the state directly from the caller
        enqueueOperation(state, true)
    }

    private const val MAXIMUM_WAIT_TIME = 1024L
    /**
     * Returns once the operation is processed, or after at most MAXIMUM_WAIT_TIME (1024 ms),
     * whichever comes first.
     */
    fun pushAndWait(state : State) {
        val waitLock = java.lang.Object()
        synchronized(waitLock) {
            enqueueOperation(state, true, waitLock)
            waitLock.wait(MAXIMUM_WAIT_TIME)
        }
    }

    /**
     * Reset the state: the state registered for the class of [state] is removed
     *
     * @param state  the reset is made on this state to reset the corresponding state
     */
    fun resetState(state: State) {
        debugTaskVerbose("StateManager.resetState : ${state.javaClass.name}")
        // schedule removal
        enqueueOperation(state, false)
    }

    /**
     * Push a new state in the future
     *
     * @param state  the updated state
     * @param delayMilliseconds The delay after which the state is pushed
     */
    fun delayState(state : State, delayMilliseconds: Long) {
        // Goes through PushStateTask, so the push happens when the task flow runs it.
        taskFlow(PushStateTask()).parameters(state).scheduleIn(delayMilliseconds).tag("Push : $state").enqueue()
    }

    /**
     * Get the state given the class of this state
     *
     * @param stateClass   the class of the state
     * @return Returns a [State], it is guaranteed that it cannot be null
     */
    fun obtainState(stateClass: Class<out State>): State = synchronized(states) { states[stateClass] } ?: ANY_SATE

    /**
     * If a state is referenced, it returns the same state. If the state was not registered, it is
     * pushed with the default value [stateDefaultValue]
     *
     * @param stateDefaultValue   the state with its class and a default value
     * @return Returns a [State] with the same class as [S] , it is guaranteed that it cannot be null
     */
    fun <S : State> obtainState(stateDefaultValue: S): S {
        // The push below is asynchronous, so the default is returned before it is stored, and an
        // immediate second call may push it again.
        val stateValue = synchronized(states) { states[stateDefaultValue::class.java] } as S?
        return if (stateValue != null) {
                stateValue
            }
            else{
                pushState(stateDefaultValue)
                stateDefaultValue
            }
    }

    /**
     * Check if a state is valid
     *
     * @param state   the state with its class and a default value
     * @return Returns true if the state is the same as the state registered otherwise falses. It is also valid all state even if they are not registered
     */
    fun stateIsValid(state: State) =
            state is AnyState || state == synchronized(states) { states[state::class.java] }

    /**
     * Clear all states and listeners
     */
    internal fun clearAll()  = synchronized(states) { states.clear() }.also{statesListeners.clear()}

}
