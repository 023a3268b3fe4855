package com.zenratec.taskmanager.threadpool

import java.util.ArrayDeque

/**
 * A first-in first-out queue. Not thread-safe: the caller holds the lock.
 */
class Queue<T> {
    private val items = ArrayDeque<T>()

    val empty: Boolean
        get() = items.isEmpty()

    fun enqueue(item: T) {
        items.addLast(item)
    }

    fun outqueue(): T = items.removeFirst()
}
