@file:JvmName("StateKt")

package com.zenratec.taskmanager.states

/**
 * ANY_SATE is used to define any state provided the object exists in the [StateManager]
 */
val ANY_SATE = AnyState()
