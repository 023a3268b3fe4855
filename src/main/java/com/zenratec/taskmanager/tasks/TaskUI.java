package com.zenratec.taskmanager.tasks;

/**
 * Interface for UI task
 *
 * @param <P> the type of the parameter
 */
public interface TaskUI<P> {
    /**
     * The method does the operation
     *
     * @param parameter the parameter
     */
    void doTask(P parameter);
}
