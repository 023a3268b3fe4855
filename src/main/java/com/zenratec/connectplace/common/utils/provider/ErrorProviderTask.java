/*
 * Task that the task manager runs when a URL request state fires; ErrorProviderManager's
 * constructor registers it for URLRequestState events. When the fired request reports an error,
 * the task hands the request address, the server response code and the description to
 * ErrorProviderManager.INSTANCE, which passes them to each registered listener with an empty place
 * list.
 */
package com.zenratec.connectplace.common.utils.provider;

import com.zenratec.taskmanager.io.URLRequestState;
import com.zenratec.taskmanager.states.StatesList;
import com.zenratec.taskmanager.states.TaskStates;
import com.zenratec.taskmanager.tasks.TaskError;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.tools.ConstantsKt;
import com.zenratec.taskmanager.tools.NoParameter;

public class ErrorProviderTask extends TaskStates<NoParameter> {
    @Override
    public TaskResult<NoParameter> execute(StatesList fired) {
        URLRequestState urlRequestState = fired.obtainState(URLRequestState.class);
        if (urlRequestState != null) {
            // A request that finished without error goes straight to the success result and
            // notifies no one.
            if (urlRequestState.getOnError()) {
                ErrorProviderManager.INSTANCE.fireOnProviderError( urlRequestState.getUrl().getAddress(), urlRequestState.getServerResponse(), urlRequestState.getDescription());
            }
        } else {
            // Reached only when the fired states hold no URLRequestState; the task then reports
            // failure with a fixed error code instead of succeeding.
            return TaskResult.Companion.taskFailed(new TaskError(666,"Should never happen"));
        }
        return TaskResult.Companion.taskSucceed(ConstantsKt.getNO_PARAMETER());
    }
}
