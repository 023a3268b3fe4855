/*
 * Runnable that creates a new temporary file, lets the DataWriter fill it and reports the file's
 * absolute path to the listener.
 */
package com.zenratec.taskmanager.io

import com.zenratec.taskmanager.tools.debugTaskVerbose

import java.io.FileOutputStream

public class FileTemporaryCreator(
        private val dataWriter: DataWriter,
        private val fileTemporaryCreatorListener: FileTemporaryCreatorListener
) : Runnable {

    override fun run() {
        debugTaskVerbose("dataWriter=$dataWriter|fileTemporaryCreatorListener=$fileTemporaryCreatorListener")
        val file = TemporaryFileManager.temporaryFile()
        file.createNewFile()
        debugTaskVerbose("file=${file.absolutePath}")
        val fileOutputStream = FileOutputStream(file)
        // If writeData throws, the stream is still flushed and closed, the exception then
        // propagates and the listener is never called.
        try {
            dataWriter.writeData(fileOutputStream)
        } finally {
            // Flush or close failures are swallowed, so a completed write still reaches the
            // listener.
            try {
                fileOutputStream.flush()
                fileOutputStream.close()
            } catch(e: Exception) {}
        }

        debugTaskVerbose("Created!")
        fileTemporaryCreatorListener.fileTemporaryCreated(file.absolutePath)
    }
}
