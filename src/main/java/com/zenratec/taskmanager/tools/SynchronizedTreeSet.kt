package com.zenratec.taskmanager.tools

import java.util.Collections
import java.util.TreeSet

/**
 * A sorted set that may be used from several threads.
 */
class SynchronizedTreeSet<E> {
    private val set: MutableSet<E> = Collections.synchronizedSortedSet(TreeSet<E>())

    fun add(element: E): Boolean = set.add(element)

    fun remove(element: E): Boolean = set.remove(element)

    fun contains(element: E): Boolean = set.contains(element)
}
