package com.zenratec.taskmanager.states

import android.os.Parcelable

import com.zenratec.taskmanager.tasks.Task

/**
 * {@link Task} which takes a {@link StatesList} as parameter
 */
abstract class TaskStates<RESULT : Parcelable> : Task<StatesList, RESULT>()
