package com.zenratec.taskmanager.states

/**
 * StateListener
 * ----------------------
 * The state's changement can be listened via [StateManager.register]
 *
 */
interface StateListener {
    /**
     * Runs on the StateManager thread, and only when the stored state of the registered class
     * changes by equals.
     */
    fun stateChanged(newState : State)
}
