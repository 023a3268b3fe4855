/*
 * Builds task flows with small nested task classes that report through static queues, and runs
 * them through the dispatcher on a fake clock. The tests cover a delayed produce-double-record
 * chain, a throwing task that goes to onFail and stops the chain, and a flow triggered by a
 * screen-state condition. The pending flow is dropped if the condition stops holding before the
 * delay has run out. The task manager is started before each test, and the tests poll the queues
 * with timeouts because the flows complete asynchronously.
 */
package com.zenratec.taskmanager;

import static com.zenratec.taskmanager.TaskManagerTestSupport.advanceClock;
import static com.zenratec.taskmanager.TaskManagerTestSupport.startTaskManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.taskmanager.conditions.ConditionBuilder;
import com.zenratec.taskmanager.screen.ScreenOnState;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.Task;
import com.zenratec.taskmanager.tasks.TaskConsumer;
import com.zenratec.taskmanager.tasks.TaskError;
import com.zenratec.taskmanager.tasks.TaskFlowKt;
import com.zenratec.taskmanager.tasks.TaskNeutral;
import com.zenratec.taskmanager.tasks.TaskProducer;
import com.zenratec.taskmanager.tasks.TaskResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Task flows run by the dispatcher: chains, failures, delays on the fake clock, and flows started by conditions.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFlowTest {
    /**
     * Static so the static nested task classes can write to them and the tests can poll them.
     */
    static final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
    static final BlockingQueue<TaskError> errors = new LinkedBlockingQueue<>();
    static final BlockingQueue<String> marks = new LinkedBlockingQueue<>();

    /**
     * Starts each chain with v = 21.
     */
    public static class Produce extends TaskProducer<Bundle> {
        @Override
        public TaskResult<Bundle> produce() {
            Bundle bundle = new Bundle();
            bundle.putInt("v", 21);
            return TaskResult.Companion.taskSucceed(bundle);
        }
    }

    /**
     * Returns a new bundle with v doubled, so 21 becomes 42.
     */
    public static class DoubleValue extends Task<Bundle, Bundle> {
        @Override
        public TaskResult<Bundle> execute(Bundle parameter) {
            Bundle bundle = new Bundle();
            bundle.putInt("v", parameter.getInt("v") * 2);
            return TaskResult.Companion.taskSucceed(bundle);
        }
    }

    public static class Fail extends Task<Bundle, Bundle> {
        @Override
        public TaskResult<Bundle> execute(Bundle parameter) {
            // Throws instead of returning a failure result; the test expects error code -1 for
            // this.
            throw new IllegalStateException("broken");
        }
    }

    public static class Record extends TaskConsumer<Bundle> {
        @Override
        public void consume(Bundle parameter) {
            results.add(parameter.getInt("v"));
        }
    }

    public static class RecordError extends TaskConsumer<TaskError> {
        @Override
        public void consume(TaskError parameter) {
            errors.add(parameter);
        }
    }

    public static class Mark extends TaskNeutral {
        @Override
        public void execute() {
            marks.add("ran");
        }
    }

    @Before
    public void setUp() {
        // Started before every test so the dispatcher and clock are in place.
        startTaskManager(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void chainRunsWhenDueAndHandsItsResultOn() throws Exception {
        // 21 becomes 42 and reaches Record, but only once 5000 ms have passed on the fake clock.
        TaskFlowKt.taskFlow(new Produce()).then(new DoubleValue()).then(new Record()).scheduleIn(5000).enqueue();

        // A 300 ms real wait finds nothing, since the fake clock has not moved.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        // Moves the fake clock by exactly the scheduled delay.
        advanceClock(5000);
        // 42 = 21 × 2.
        assertEquals(Integer.valueOf(42), results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void failingTaskGoesToOnFailAndStopsTheChain() throws Exception {
        // onFail sits before the then(Record) step, so a failure has to stop at the error
        // consumer.
        TaskFlowKt.taskFlow(new Produce()).then(new Fail()).onFail(new RecordError()).then(new Record()).enqueue();

        TaskError error = errors.poll(10, TimeUnit.SECONDS);
        assertNotNull(error);
        // The exception thrown by Fail arrives as code -1.
        assertEquals(-1, error.getCode());
        // Record never receives a value once the chain has failed.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void pushedStateStartsTheWaitingFlowAndAFailingConditionStopsIt() throws Exception {
        // The screen starts on, so the condition below does not hold yet.
        StateManager.INSTANCE.pushAndWait(new ScreenOnState(true));
        // The flow runs 1000 ms after the screen goes off.
        new ConditionBuilder().on(new ScreenOnState(false))
                .execute(TaskFlowKt.taskFlow(new Mark()).scheduleIn(1000)).build();

        StateManager.INSTANCE.pushAndWait(new ScreenOnState(false));
        // The screen comes back on before the 1000 ms delay ends, so the condition fails and the
        // pending run is stopped.
        StateManager.INSTANCE.pushAndWait(new ScreenOnState(true));
        advanceClock(2000);
        // Even 2000 ms later, past the 1000 ms delay, nothing has run.
        assertNull(marks.poll(500, TimeUnit.MILLISECONDS));

        StateManager.INSTANCE.pushAndWait(new ScreenOnState(false));
        advanceClock(2000);
        // With the screen left off, 2000 ms passes the 1000 ms delay and Mark runs.
        assertEquals("ran", marks.poll(10, TimeUnit.SECONDS));
    }
}
