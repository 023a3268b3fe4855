/*
 * Lifecycle states that a job service can report, listed from IDLE to STOPPED.
 */
package com.zenratec.taskmanager.services

enum class JobServiceStatus {
    IDLE,
    STARTING,
    STARTED,
    STOPPED
}
