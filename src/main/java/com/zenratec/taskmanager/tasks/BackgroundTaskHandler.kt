package com.zenratec.taskmanager.tasks

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Thread class which contains a looper and a handler
 */
class BackgroundTaskHandler : Thread() ,MessageQueue.IdleHandler{

    init {
        isDaemon = true
        priority = Thread.MAX_PRIORITY
    }

    private val lock = Object()

    private val alive = AtomicBoolean(true)
    private val ready = AtomicBoolean(false)
    private val waiting = AtomicBoolean(false)

    private lateinit var looper: Looper

    private lateinit var handler: Handler

    /**
     * Get looper isn't null even if its thread aren't already run
     */
    fun looper(): Looper {
        waitIfNeed()
        return looper
    }

    private fun waitIfNeed() {
        synchronized(lock) {
            // Blocks callers until run() has set looper and handler. After destroyHandler() sets
            // alive to false, callers return at once instead of waiting.
            if (alive.get() && ready.get().not()) {
                waiting.set(true)
                try {
                    lock.wait()
                } catch (ignored: Exception) {
                }

                waiting.set(false)
            }
        }
    }

    /**
     * Call if for destroy this instance and its looper
     */
    fun destroyHandler() {
        waitIfNeed()
        synchronized(lock) {
            // getAndSet lets only one destroy call quit the looper. Later calls find ready false
            // and do nothing.
            if (ready.getAndSet(false)) {
                alive.set(false)
                looper.quit()
            }
        }
    }

    /**
     * Get handler isn't null even if its thread aren't already run
     */
    fun handler(): Handler {
        waitIfNeed()
        return handler
    }

    fun alive(): Boolean = alive.get()

    override fun run() {
        // A second run() after the looper is ready returns without preparing another looper.
        synchronized(lock) {
            if (ready.get())
                return
        }

        Looper.prepare()
        looper = Looper.myLooper()!!

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            looper.queue.addIdleHandler(this)

        handler = Handler(looper)

        synchronized(lock) {
            // ready is set under the same lock that waiters hold when they check it, so a waiter
            // cannot miss the notifyAll.
            ready.set(true)

            if (waiting.get())
                lock.notifyAll()
        }

        Looper.loop()
    }

    /**
     * Returning true keeps this idle handler registered for every idle pass.
     */
    override fun queueIdle(): Boolean {
       return true
    }

}
