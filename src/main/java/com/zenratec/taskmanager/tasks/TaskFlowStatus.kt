package com.zenratec.taskmanager.tasks

/**
 * Tracks a flow from outside the queue through execution to its end.
 */
enum class TaskFlowStatus {
    NOT_QUEUED, // Task Flow not queued in the TaskManager's queue.
    QUEUED, // Task Flow queued but not executing.
    EXECUTING, // Task Flow currently executing his tasks.
    DONE, // Task Flow done its tasks.
    CANCELED // Task Flow canceled.
}
