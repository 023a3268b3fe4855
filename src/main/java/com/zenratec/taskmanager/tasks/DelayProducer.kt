package com.zenratec.taskmanager.tasks

import android.content.Context

/**
 * Produces a delay for a {@link Task}
 */
interface DelayProducer {
        /**
         * Produce the delay for a Task
         */
        fun produceDelay(context: Context): Long
}
