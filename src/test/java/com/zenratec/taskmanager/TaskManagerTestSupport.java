package com.zenratec.taskmanager;

import android.app.Application;
import android.app.job.JobParameters;

import com.zenratec.taskmanager.services.RebootState;
import com.zenratec.taskmanager.services.TaskManagerLauncherJob;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.TaskFlowKt;
import com.zenratec.taskmanager.tasks.TaskManagerKt;
import com.zenratec.taskmanager.tasks.TaskNeutral;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the task manager the way Android does (the application initializes it, then the job scheduler runs
 * TaskManagerLauncherJob), and waits for what its threads do.
 */
public final class TaskManagerTestSupport {
    public static final int JOB_IMMEDIATE = 123456;
    public static final int JOB_NETWORK = 456789;

    private static TaskManagerLauncherJob job;

    private TaskManagerTestSupport() {
    }

    /** Initializes the task manager and runs its immediate job, which starts the dispatcher. */
    public static void startTaskManager(Application application) {
        // Android's runtime sets the default user agent; the JVM under Robolectric does not.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        TaskManagerKt.initializeTaskManager(application);
        runJob(JOB_IMMEDIATE);
        // The dispatcher's system initialization pushes RebootState last.
        await(() -> StateManager.INSTANCE.obtainState(RebootState.class) instanceof RebootState ? true : null);
    }

    /** Runs the task manager's job with this id, as the job scheduler would. */
    public static boolean runJob(int jobId) {
        if (job == null) {
            job = Robolectric.buildService(TaskManagerLauncherJob.class).create().get();
        }
        return job.onStartJob(new JobParameters(null, null, jobId, null, null, null, 0, false, false, false, null, null, null));
    }

    /** Moves the clock on and wakes the dispatcher, so flows due by then run. */
    public static void advanceClock(long milliseconds) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(milliseconds));
        TaskFlowKt.taskFlow(new WakeUp()).enqueue();
    }

    /** Waits up to 30 s for a non-null value. */
    public static <T> T await(Callable<T> value) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                T result = value.call();
                if (result != null) return result;
                Thread.sleep(20);
            }
            return value.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Does nothing: enqueueing it wakes the dispatcher. */
    public static class WakeUp extends TaskNeutral {
        @Override
        public void execute() {
        }
    }
}
