package com.zenratec.herow.detection;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.tasks.TaskNeutral;

/**
 * Class which reset the place detection manager. This task is called with the task scheduler.
 */
public class ResetTask extends TaskNeutral {

    private static final String TAG = ResetTask.class.getSimpleName();

    /**
     * Run through the task scheduler. It takes no input and resets the shared
     * HerowDetectionManager instance.
     */
    @Override
    public void execute() {
        Logger.d(TAG,"resetTask");
        HerowDetectionManager.getInstance().reset();
    }
}
