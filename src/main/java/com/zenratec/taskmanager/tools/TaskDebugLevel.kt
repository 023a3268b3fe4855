package com.zenratec.taskmanager.tools

/**
 * The lowest level written by the task manager's debug output: a message is written when its level is at least
 * TASK_DEBUG_LEVEL.
 */
enum class TaskDebugLevel(val debugLevel: Int) {
    VERBOSE(0),
    WARNING(1),
    ERROR(2)
}
