/*
 * Drives the task manager under Robolectric. The first test initializes it, runs the immediate job
 * and polls the state store until the job service reports STARTED with that job's id and a
 * RebootState exists; a second run of the same job must then return false. The second test calls
 * the boot receiver directly and polls until a RebootState can be obtained.
 */
package com.zenratec.taskmanager;

import static com.zenratec.taskmanager.TaskManagerTestSupport.JOB_IMMEDIATE;
import static com.zenratec.taskmanager.TaskManagerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.taskmanager.services.BootCompletedReceiver;
import com.zenratec.taskmanager.services.JobServiceState;
import com.zenratec.taskmanager.services.JobServiceStatus;
import com.zenratec.taskmanager.services.RebootState;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.TaskManagerKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The task manager's job starts the dispatcher once; the boot receiver reports the reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerLauncherJobTest {

    @Test
    public void launcherJobStartsTheDispatcherOnce() {
        Application application = ApplicationProvider.getApplicationContext();
        TaskManagerKt.initializeTaskManager(application);

        // runJob passes on onStartJob's result; for a JobService, true means work goes on after
        // the call returns.
        assertTrue(TaskManagerTestSupport.runJob(JOB_IMMEDIATE));
        JobServiceState started = await(() -> {
            JobServiceState state = StateManager.INSTANCE.obtainState(new JobServiceState(JobServiceStatus.IDLE, -1, 0));
            // Any status but STARTED maps to null, which keeps await polling for up to 30 seconds.
            return state.getJobServiceStatus() == JobServiceStatus.STARTED ? state : null;
        });
        // The stored state must carry the id of the job that ran, 123456.
        assertEquals(JOB_IMMEDIATE, started.getJobID());
        // The dispatcher's system initialization has run.
        await(() -> StateManager.INSTANCE.obtainState(RebootState.class) instanceof RebootState ? true : null);

        // A second job finds the dispatcher running and finishes at once.
        assertFalse(TaskManagerTestSupport.runJob(JOB_IMMEDIATE));
    }

    @Test
    public void bootCompletedPushesTheRebootState() {
        Application application = ApplicationProvider.getApplicationContext();
        // The receiver is invoked directly with a boot-completed intent instead of a system
        // broadcast.
        new BootCompletedReceiver().onReceive(application, new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> StateManager.INSTANCE.obtainState(RebootState.class) instanceof RebootState ? true : null);
    }
}
