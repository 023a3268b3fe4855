package com.zenratec.taskmanager.tasks;

/**
 * Class to execute the ui task in a runnable
 *
 */
class TaskUIRunnable<P> implements Runnable {

    /**
     * Binds a task to its parameter so the task can be posted wherever a Runnable is expected.
     */
    private final TaskUI<P> task;
    private final P parameter;

    public TaskUIRunnable(final TaskUI<P> task, final P parameter) {
        this.task = task;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        task.doTask(parameter);
    }

}
