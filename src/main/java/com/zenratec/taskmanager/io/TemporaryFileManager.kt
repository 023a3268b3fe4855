/*
 * Makes empty, uniquely named files in a "ThreadIO" folder under the app cache directory, and
 * starts FileTemporaryCreator work through parallel(). initialize must run first because directory
 * is lateinit.
 */
package com.zenratec.taskmanager.io

import android.content.Context

import com.zenratec.taskmanager.tasks.parallel
import com.zenratec.taskmanager.tools.debugTaskVerbose

import java.io.File

object TemporaryFileManager {
    /*
     * Guards the creation of temporary files
     */
    private val lock = Any()

    /*
     * Directory holding the temporary files
     */
    private lateinit var directory: File
    internal fun initialize(context: Context) {
        directory = File(
            context.cacheDir,
            "ThreadIO"
        )
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }

    fun temporaryFile(): File {
        var target: File
        // Holding the lock across the exists check and createNewFile keeps two threads of this
        // process from getting the same name.
        synchronized(lock) {
            var random = Math.random().toString()
            // A value such as 0.4517 becomes the name "0_4517", and the loop draws again while
            // that name exists.
            random = random.replace('.', '_')
            target = File(directory, random)
            while (target.exists()) {
                random = Math.random().toString()
                random = random.replace('.', '_')
                target = File(directory, random)
            }
            target.createNewFile()
        }
        return target
    }

    fun createTemporaryFile(
        dataWriter: DataWriter, fileTemporaryCreatorListener: FileTemporaryCreatorListener
    ) {
        debugTaskVerbose("dataWriter=" + dataWriter + "|fileTemporaryCreatorListener=" + fileTemporaryCreatorListener);
        FileTemporaryCreator(dataWriter, fileTemporaryCreatorListener).parallel()
    }
}
