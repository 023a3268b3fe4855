/*
 * Decides whether an event state counts as matching for a ConditionBuilder.
 */
package com.zenratec.taskmanager.conditions

interface Validator<T> {
    fun validate(element: T): Boolean
}
