/*
 * Single launcher for activity recognition: start enqueues RegisterMotionTask and stop enqueues
 * UnregisterMotionTask, each as its own tagged task flow.
 */
package com.zenratec.taskmanager.motion

import com.zenratec.taskmanager.launcher.Launcher
import com.zenratec.taskmanager.tasks.taskFlow

/**
 * Launch [RegisterMotionTask] and [UnregisterMotionTask]
 */
object MotionLauncher: Launcher {

    override fun start() {
        taskFlow(RegisterMotionTask())
                .tag("RegisterMotionTask")
                .enqueue()
    }

    override fun stop() {
        taskFlow(UnregisterMotionTask())
                .tag("UnregisterMotionTask")
                .enqueue()
    }
}
