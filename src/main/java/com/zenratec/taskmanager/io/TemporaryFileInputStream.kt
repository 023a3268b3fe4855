package com.zenratec.taskmanager.io

import java.io.File
import java.io.FileInputStream

/**
 * Reads a temporary file and deletes it when closed.
 */
class TemporaryFileInputStream(private val file: File) : FileInputStream(file) {
    override fun close() {
        try {
            super.close()
        } finally {
            file.delete()
        }
    }
}
