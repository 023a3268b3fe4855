package com.zenratec.taskmanager.states

import com.zenratec.taskmanager.tasks.TaskConsumer

/**
 * PushStateTask
 * ----------------------
 * This task is used to push a state in the [StateManager]
 *
 */
class PushStateTask : TaskConsumer<State>() {
    /**
     * Lets delayState run a push through the task flow after a scheduled delay.
     */
    override fun consume(parameter: State) {
        StateManager.pushState(parameter)
    }
}
