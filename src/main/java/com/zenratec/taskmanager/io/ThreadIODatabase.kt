/*
 * Stores URL descriptions as parcel-encoded blobs in a single-column SQLite table. Calls made
 * before initialize() are held in memory, and initialize() writes them to the table once it has
 * opened it. Adding a description and becoming ready are guarded by the same lock, so every
 * buffered description is written before ready turns true. Readers block in urlDescriptions()
 * until that point.
 */
package com.zenratec.taskmanager.io

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import java.util.concurrent.atomic.AtomicBoolean

const val TABLE_THREAD_IO = "ThreadIO"
const val COLUMN_URL_DESCRIPTION = "URLDescription"

/**
 * Position of the column in ALL_COLUMNS, which holds only this one column.
 */
const val COLUMN_URL_DESCRIPTION_INDEX = 0

const val DATABASE_THREAD_IO = "ThreadIO"
val ALL_COLUMNS = arrayOf(COLUMN_URL_DESCRIPTION)

object ThreadIODatabase {
    private lateinit var database: SQLiteDatabase
    private val lock = Object()
    // Descriptions added before the database is opened, flushed by initialize()
    private val urlToAddAfterInitialization = ArrayList<URLDescription>()
    // Set to true only after the buffer has been written to the table.
    private val ready = AtomicBoolean(false)

    fun initialize(context: Context) {
        this.database = context.openOrCreateDatabase(DATABASE_THREAD_IO, Context.MODE_PRIVATE, null)
        database.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_THREAD_IO ($COLUMN_URL_DESCRIPTION BLOB)")

        synchronized(lock) {
            for (urlDescription in urlToAddAfterInitialization) {
                internalAdd(urlDescription)
            }
            urlToAddAfterInitialization.clear()
            urlToAddAfterInitialization.trimToSize()
            // Setting ready and calling notifyAll inside the lock means a reader waiting there
            // cannot miss the signal.
            ready.set(true)
            lock.notifyAll()
        }
    }

    // Serializes the description into a Parcel and stores its marshalled bytes as one row. The
    // parcel goes back to the pool once its bytes have been taken.
    private fun internalAdd(urlDescription: URLDescription) {
        val values = ContentValues()
        val parcel = Parcel.obtain()
        urlDescription.writeToParcel(parcel, 0)
        values.put(COLUMN_URL_DESCRIPTION, parcel.marshall())
        parcel.recycle()
        database.insert(TABLE_THREAD_IO, null, values)
    }

    fun addURLDescription(urlDescription: URLDescription) {
        synchronized(lock) {
            if (!ready.get()) {
                urlToAddAfterInitialization.add(urlDescription)
                return
            }
        }
        // Once ready, rows are inserted directly and outside the lock.
        internalAdd(urlDescription)
    }

    fun urlDescriptions(): CursorURLDescription {
        synchronized(lock) {
            // The loop re-checks ready after each wake-up, so a spurious wake-up does not let the
            // query run early.
            while (!ready.get()) {
                lock.wait()
            }

        }

        val cursor = database.query(TABLE_THREAD_IO, ALL_COLUMNS, null, null, null, null, null)

        return CursorURLDescription(cursor)
    }

    fun clearURLDescriptions() {
        database.delete(TABLE_THREAD_IO, null, null)
    }
}
