@file:JvmName("ScheduleJobManagerKt")

package com.zenratec.taskmanager.services

/**
 * Each job kind needs its own id. Scheduling again with the same id replaces only that pending
 * job.
 */
const val launchThreadTaskID = 234567
const val launchThreadTaskIDNetwork = 456789
const val launchThreadTaskIDidle = 345678
const val launchThreadManagerID = 123456

/**
 * Period of the periodic jobs in milliseconds
 */
const val PERIOD_TIMES = 3_600_000L / 4L // 15min
