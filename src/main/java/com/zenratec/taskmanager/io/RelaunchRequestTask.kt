/*
 * Task consumer that resubmits a URLDescription to ThreadIOManager with its own answer listener.
 */
package com.zenratec.taskmanager.io

import com.zenratec.taskmanager.tasks.TaskConsumer
import com.zenratec.taskmanager.tools.debugTaskVerbose

public class RelaunchRequestTask : TaskConsumer<URLDescription>() {
    public override fun consume(parameter: URLDescription) {
        debugTaskVerbose("RelaunchRequestTask : consume : $parameter")

        // The listener must be set; a null one throws at the non-null assertion.
        ThreadIOManager.launchThreadIOTask(parameter, parameter.requestAnswerListener!!)
    }
}
