@file:JvmName("ThreadContextKt")

package com.zenratec.taskmanager.tasks

import android.os.Build

/**
 * Evaluated once when the file's class loads; the SDK level cannot change at runtime.
 */
val AT_LEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

/** If set to false, ThreadContext.FOREGROUND_NOTIFICATION is equivalent to ThreadContext.INDEPENDENT.
 * It can be useful if you don't need a notification in a CI for example. */
var FOREGROUND_NOTIFICATION_ALLOWED = true
