/*
 * Neutral task that initializes ThreadIODatabase and TemporaryFileManager with the application
 * context, then ThreadIOManager, in that order.
 */
package com.zenratec.taskmanager.io

import com.zenratec.taskmanager.tasks.TaskNeutral

public class StartThreadIOInitializationTask() : TaskNeutral()  {
    override fun execute() {
        val applicationContext = applicationContext()
        ThreadIODatabase.initialize(applicationContext)
        TemporaryFileManager.initialize(applicationContext)
        ThreadIOManager.initialize()
    }
}
