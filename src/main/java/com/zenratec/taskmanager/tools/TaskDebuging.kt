/*
 * Writes task manager diagnostics to Logcat and, when writeTaskManagerDebugOnFile is set, appends
 * them to TaskManagerLogs.txt in the app's external Documents directory. The public debugTask
 * functions filter by TASK_DEBUG_LEVEL, then call the short writeOnFile overload, which records
 * the caller's stack frame and the time on the calling thread. That overload hands the write to
 * TaskManager.parallel when called on the main looper and otherwise runs it inline. The full
 * overload locks the lazily created file and appends one formatted entry, including any cause
 * chain.
 */
package com.zenratec.taskmanager.tools

import android.os.Environment
import android.os.Looper
import android.util.Log

import com.zenratec.taskmanager.tasks.TaskManager
import com.zenratec.taskmanager.tasks.parallel

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Calendar.DATE
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.MONTH
import java.util.Calendar.SECOND
import java.util.Calendar.YEAR
import java.util.GregorianCalendar

/**
 * Created on first write, making the parent directory and an empty file if they are absent; the !!
 * throws when external storage is unavailable, which is why writeOnFile checks the directory
 * first.
 */
private val taskDebugFile: File by lazy {
    val logFile = TaskManager.applicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!
            .let { File(it, "TaskManagerLogs.txt") }
    with(logFile.parentFile) {
        if (!exists()) {
            mkdirs()
        }
    }

    if (!logFile.exists()) {
        logFile.createNewFile()
    }

    logFile
}

/**
 * Enable or disable task manager log on files.
 */
var writeTaskManagerDebugOnFile = false

var TASK_DEBUG_LEVEL: TaskDebugLevel = TaskDebugLevel.ERROR

/**
 * Left-pads with zeros to at least numberDigits characters and keeps longer values whole, e.g.
 * 7.digits(2) is "07" and 123.digits(2) is "123".
 */
fun Int.digits(numberDigits: Int): String {
    val builder = StringBuilder().append(this)

    (builder.length until numberDigits).forEach { _ -> builder.insert(0, '0') }

    return builder.toString()
}

private fun writeOnFile(level: String, tag: String, message: String,
                        calendar: GregorianCalendar, stackTraceElement: StackTraceElement, cause: Throwable? = null) {

    // The directory is checked before taskDebugFile is touched so the lazy initializer's !! is not
    // reached when storage is missing.
    if (writeTaskManagerDebugOnFile && TaskManager.applicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) != null) {
        // Locking on the file keeps entries from concurrent threads from interleaving.
        synchronized(taskDebugFile, {

            var fileWriter: BufferedWriter? = null

            try {
                // Opened in append mode, so each entry goes after the earlier ones.
                fileWriter = BufferedWriter(OutputStreamWriter(FileOutputStream(taskDebugFile, true)))

                fileWriter.write(calendar[YEAR].digits(4))
                fileWriter.write("/")
                // Calendar months are zero-based, so January (0) is written as "01".
                fileWriter.write((calendar[MONTH] + 1).digits(2))
                fileWriter.write("/")
                fileWriter.write(calendar[DATE].digits(2))
                fileWriter.write(" : ")
                fileWriter.write(calendar[HOUR_OF_DAY].digits(2))
                fileWriter.write("H")
                fileWriter.write(calendar[MINUTE].digits(2))
                fileWriter.write("M")
                fileWriter.write(calendar[SECOND].digits(2))
                fileWriter.write("S")
                fileWriter.write(calendar[MILLISECOND].digits(3))
                fileWriter.write(" : ")
                fileWriter.write(level)
                fileWriter.write(" : ")
                fileWriter.write(tag)
                fileWriter.write(" : ")
                fileWriter.write(Thread.currentThread().name)
                fileWriter.write(" : ")
                fileWriter.write(stackTraceElement.className)
                fileWriter.write(".")
                fileWriter.write(stackTraceElement.methodName)
                fileWriter.write(" at ")
                fileWriter.write(stackTraceElement.lineNumber.toString())
                fileWriter.write(" : ")
                fileWriter.write(message)

                // Walks the cause chain, writing each throwable's toString, then its frames
                // prefixed by "     in ", with "Caused by " before the next cause.
                var mCause = cause
                while (mCause != null) {
                    fileWriter.newLine()
                    fileWriter.write(mCause.toString())

                    for (el in mCause.stackTrace) {
                        fileWriter.newLine()
                        fileWriter.write("     in ")
                        fileWriter.write(el.className)
                        fileWriter.write(".")
                        fileWriter.write(el.methodName)
                        fileWriter.write(" at ")
                        fileWriter.write(el.lineNumber.toString())
                    }

                    mCause = mCause.cause

                    if (mCause != null) {
                        fileWriter.newLine()
                        fileWriter.write("Caused by ")
                    }
                }

                fileWriter.newLine()
                fileWriter.flush()
            } catch (e: Exception) {
                // Logging failures are ignored
            } finally {
                // Closing is attempted even after a failed write, and exceptions from logging are
                // swallowed so they do not reach the caller.
                try {
                    fileWriter?.close()
                } catch (e1: Exception) {
                }
            }

        })
    }
}

private fun writeOnFile(level: String, tag: String, message: String, cause: Throwable? = null) {
    // Frame 3 (or frame 2 when the cause is passed explicitly, with no generated defaults frame)
    // should skip the logging helpers so the entry names the calling code; adding or removing a
    // wrapper layer changes which frame is reported.
    val stackTraceElement = Throwable().stackTrace[if (cause == null) 3 else 2]
    // Time and frame are captured here, before any hand-off, so the entry reflects the call rather
    // than when the background task runs.
    val calendar = GregorianCalendar()

    // Calls from the main looper thread are moved to TaskManager.parallel to keep file I/O off
    // that thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        TaskManager.parallel { writeOnFile(level, tag, message, calendar, stackTraceElement, cause) }
    } else {
        writeOnFile(level, tag, message, calendar, stackTraceElement, cause)
    }
}

fun debugTaskVerbose(message: String) {
    // Passes when the configured threshold's debugLevel is at or below VERBOSE's; verbose entries
    // are labelled DEBUG in the file.
    if (TASK_DEBUG_LEVEL.debugLevel <= TaskDebugLevel.VERBOSE.debugLevel) {
        Log.d("TaskManager", message)
        writeOnFile("DEBUG", "TaskManager", message)
    }
}

fun debugTaskWarning(message: String) {
    if (TASK_DEBUG_LEVEL.debugLevel <= TaskDebugLevel.WARNING.debugLevel) {
        Log.w("TaskManager", message)
        writeOnFile("WARNING", "TaskManager", message)
    }
}

fun debugTaskError(message: String, throwable: Throwable) {
    // The throwable goes to Logcat and becomes the file entry's cause, which selects frame 2
    // instead of 3 in writeOnFile.
    if (TASK_DEBUG_LEVEL.debugLevel <= TaskDebugLevel.ERROR.debugLevel) {
        Log.e("TaskManager", message, throwable)
        writeOnFile("ERROR", "TaskManager", message, throwable)
    }
}
