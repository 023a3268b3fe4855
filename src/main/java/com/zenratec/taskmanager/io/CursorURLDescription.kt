/*
 * Reads a database cursor whose first column holds parcel-marshalled bytes, rebuilding one
 * URLDescription per row. Reaching the end closes the cursor, and the closed flag makes next
 * return null afterwards and lets close run only once.
 */
package com.zenratec.taskmanager.io

import android.database.Cursor
import android.os.Parcel

import java.util.concurrent.atomic.AtomicBoolean

public class CursorURLDescription(val cursor: Cursor) {
    private val closed = AtomicBoolean(false)

    fun next(): URLDescription? {
        if (closed.get()) {
            return null
        }

        if (cursor.moveToNext()) {
            val blob = cursor.getBlob(0)
            val parcel = Parcel.obtain()
            parcel.unmarshall(blob, 0, blob.size)
            // The bytes are loaded and then rewound to position 0 so the creator reads from the
            // start.
            parcel.setDataPosition(0)
            val urlDescription = URLDescription.CREATOR.createFromParcel(parcel)
            parcel.recycle()
            return urlDescription
        } else {
            close()
            return null
        }
    }

    fun close() {
        if (!closed.getAndSet(true)) {
            cursor.close()
        }
    }

    @Throws(Throwable::class)
    protected fun finalize() {
        close()
    }
}
