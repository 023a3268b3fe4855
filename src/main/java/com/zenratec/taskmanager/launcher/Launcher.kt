package com.zenratec.taskmanager.launcher

/**
 * Describe a launch behavior
 */
interface Launcher {

    /**
     * Starts the launch
     */
    fun start()

    /**
     * Stops the launch
     */
    fun stop()
}
