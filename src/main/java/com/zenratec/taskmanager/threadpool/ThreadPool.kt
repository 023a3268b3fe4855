package com.zenratec.taskmanager.threadpool

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs work on daemon worker threads. A task may block, so the pool grows as needed.
 */
object ThreadPool {
    private val count = AtomicInteger()

    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "TaskManagerPool-${count.incrementAndGet()}").apply { isDaemon = true }
    }

    fun enqueue(runnable: Runnable) {
        executor.execute(runnable)
    }
}
