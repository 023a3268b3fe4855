package com.zenratec.cachemanager

import android.app.Application
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

/**
 * CacheManager is a CacheManager class that manage a cache file by keys. It stores every object in memory
 * and save cache into a file usable by the app.
 *
 * This class must be initialized by the method `initialize(application)` in every process that uses it,
 * before using any of its functionalities.
 */
class CacheManager private constructor(application: Application) {

    companion object {
        /**
         * This flag also serves as the lock for initialize.
         */
        private val initialized = AtomicBoolean(false)
        /**
         * Reading INSTANCE before initialize throws, because this lateinit property is still
         * unset.
         */
        private lateinit var instance: CacheManager
        const val TAG = "CacheManager"

        /**
         * Initialize the cache manager. It must be initialized before using its functionalities.
         */
        fun initialize(application: Application) {
            synchronized(CacheManager.initialized) {
                // Only the first call builds the instance. Later calls, with any application, are
                // ignored.
                if (!CacheManager.initialized.getAndSet(true)) {
                    CacheManager.instance = CacheManager(application)
                }
            }
        }

        /**
         * Get the instance of the CacheManager. It must be initialized before using its functionalities by
         * using the method `initialize(application)` from the CacheManager companion object.
         */
        val INSTANCE: CacheManager
            get() = instance

    }


    private val cacheFile = File(application.getDir("zenratec", Context.MODE_PRIVATE), "ZenratecCacheManager")
    /**
     * This map is loaded from the file once, at construction. All later access goes through
     * synchronized(cache).
     */
    private val cache: HashMap<String, ByteArray> = HashMap()

    init {
        loadCache()
    }

    /////////////////////////////////////////////////
    // private basic read / write operations
    /////////////////////////////////////////////////

    private fun readInt(inputStream: InputStream): Int =
            inputStream.read() shl 24 or
            (inputStream.read() shl 16) or
            (inputStream.read() shl 8) or
                    inputStream.read()


    private fun writeInt(outputStream: OutputStream, integer: Int) {
        // OutputStream.write keeps only the low 8 bits, so the top byte needs no mask. For
        // example, 258 is written as 00 00 01 02.
        outputStream.write(integer shr 24)
        outputStream.write((integer shr 16).and(0xFF))
        outputStream.write((integer shr 8).and(0xFF))
        outputStream.write((integer).and(0xFF))
    }

    private fun readByteArray(inputStream: InputStream): ByteArray {
        val length = readInt(inputStream)
        val result = ByteArray(length)

        inputStream.read(result)

        return result
    }

    private fun writeByteArray(outputStream: OutputStream, data: ByteArray) {
        writeInt(outputStream, data.size)
        outputStream.write(data)
    }

    private fun readString(inputStream: InputStream): String = String(readByteArray(inputStream), Charsets.UTF_8)

    private fun writeString(outputStream: OutputStream, string: String) =
            writeByteArray(outputStream, string.toByteArray(Charsets.UTF_8))

    /////////////////////////////////////////////////
    // private load and save functions
    /////////////////////////////////////////////////

    /**
     * Private function to load the cache
     */
    private fun loadCache() {
        try {
            if (!cacheFile.exists())
                return

            FileInputStream(this.cacheFile).use { inputStream ->

            // The file holds a 4-byte entry count. Each entry follows as a length-prefixed UTF-8
            // key and then a length-prefixed value.
            val size = readInt(inputStream)

            for (i in 0 until size) {
                val key = readString(inputStream)
                val data = readByteArray(inputStream)
                this.cache[key] = data
            }

            }
        } catch (e: Exception) {
            // Failures are only logged. Entries read before the failure stay in memory, and a
            // missing file leaves the cache empty.
            Log.e(TAG, "Issue while loading the cache", e)
        }
    }

    /**
     * Private function to save the cache
     */
    private fun saveCache() {
        try {
            if (!this.cacheFile.exists())
                this.cacheFile.createNewFile()

            // Every save rewrites the whole file from this process's in-memory map.
            // FileOutputStream truncates the previous content.
            FileOutputStream(this.cacheFile).use { outputStream ->

            writeInt(outputStream, this.cache.size)

            for (entry in this.cache.entries) {
                writeString(outputStream, entry.key)
                writeByteArray(outputStream, entry.value)
            }

            outputStream.flush()
            }
        } catch (e: Exception) {
            // Errors are swallowed, so put and delete calls return normally even when nothing
            // reached disk.
            Log.e(TAG, "Issue while saving the cache", e)
        }
    }

    /////////////////////////////////////////////////
    // Parcelable Util
    /////////////////////////////////////////////////

    private fun <P : Parcelable> writeParcelable(parcelable: P, outputStream: OutputStream) {
        // The class name is stored before the parcel bytes so that readParcelable can load the
        // class and use its class loader.
        val className = parcelable::class.java.name
        writeString(outputStream, className)

        val parcel = Parcel.obtain()

        parcel.writeParcelable(parcelable, 0)
        val data = parcel.marshall()
        // marshall returns its own byte array, so the parcel can be recycled before the bytes are
        // written.
        parcel.recycle()

        writeByteArray(outputStream, data)
    }

    private fun <P : Parcelable> readParcelable(inputStream: InputStream): P {
        val className = readString(inputStream)
        // Throws if the stored class name cannot be loaded. The exception is not caught here and
        // reaches the caller of getParcelable.
        val clazz = Class.forName(className)

        val classLoader = clazz.classLoader

        val parcel = Parcel.obtain()
        val bytes = readByteArray(inputStream)

        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the position at the end of the data, so it must be rewound before
        // reading.
        parcel.setDataPosition(0)

        //noinspection ConstantConditions
        val parcelable : P = parcel.readParcelable(classLoader)!!
        parcel.recycle()

        return parcelable
    }

    /////////////////////////////////////////////////
    // Parcelable Mapping
    /////////////////////////////////////////////////

    /**
     * Put a parcelable into the cacheManager. This method handle both the handling and the save of the cacheManager.
     */
    fun <P : Parcelable> putParcelable(key: String, parcelable: P) {
        // The stored value is the class name plus the marshalled parcel, not the raw parcel bytes.
        synchronized(this.cache) {
            val outputStream = ByteArrayOutputStream()
            writeParcelable(parcelable, outputStream)
            this.cache[key] = outputStream.toByteArray()
            saveCache()
        }
    }

    /**
     * Get a parcelable from the cacheManager or null if not defined.
     */
    fun <P : Parcelable> getParcelable(key: String): P? {
        // Decoding runs under the lock, and the result is returned after the lock is released.
        val result: P?
        synchronized(this.cache) {
            val data = this.cache[key] ?: return null
            result = readParcelable(ByteArrayInputStream(data))
        }
        return result
    }

    /**
     * Put a list of parcelable into the cacheManager. This method handle both the handling and the save of the cacheManager.
     */
    fun <P : Parcelable> putParcelableList(key: String, parcelableList: List<P>) {
        synchronized(this.cache) {
            val outputStream = ByteArrayOutputStream()

            // A list value is a 4-byte count followed by that many parcelable records. An empty
            // list is stored as four zero bytes and reads back as an empty list, not null.
            writeInt(outputStream, parcelableList.size)

            for (parcelable in parcelableList)
                writeParcelable(parcelable, outputStream)

            this.cache[key] = outputStream.toByteArray()
            saveCache()
        }
    }

    /**
     * Get a list of parcelable from the cacheManager or null if not defined.
     */
    fun <P : Parcelable> getParcelableList(key: String): List<P>? {
        val parcelableList = ArrayList<P>()
        synchronized(this.cache) {
            // Returns null only when the key is absent.
            val data = this.cache[key] ?: return null

            val inputStream = ByteArrayInputStream(data)

            val size = readInt(inputStream)

            for (i in 0 until size)
                parcelableList += readParcelable<P>(inputStream)
        }
        return parcelableList
    }

    /**
     * Append the list of parcelables stored under the key, if any, to your own list.
     */
    fun <P : Parcelable> appendToParcelableList(key: String, listWhereAppend: MutableList<P>) {
        // Leaves the list untouched when the key is absent. The target list is changed outside the
        // cache lock.
        this.getParcelableList<P>(key)?.let { listWhereAppend += it }
    }

    /////////////////////////////////////////////////
    // Boolean Mapping
    /////////////////////////////////////////////////

    private fun booleanToByteArray(value: Boolean) = ByteArray(Byte.SIZE_BYTES) { if (value) 1 else 0 }

    /**
     * Put a boolean into the cacheManager. This method handle both the handling and the save of the cacheManager.
     */
    fun putBoolean(key: String, value: Boolean) {
        synchronized(this.cache) {
            this.cache[key] = booleanToByteArray(value)
            saveCache()
        }
    }

    /**
     * Get a boolean from the cacheManager, or store and return the default value if not defined.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        synchronized(this.cache) {
            this.cache[key]?.let { data ->
                return data[0] > 0
            }

            // A missing key stores the default and saves it. Later calls return that first
            // default, even if they pass a different one.
            this.cache[key] = booleanToByteArray(defaultValue)
            saveCache()
        }

        return defaultValue
    }

    /////////////////////////////////////////////////
    // Integer Mapping
    /////////////////////////////////////////////////

    private fun intToByteArray(value: Int) = byteArrayOf(
            (value shr 24 and 0xFF).toByte(),
            (value shr 16 and 0xFF).toByte(),
            (value shr 8 and 0xFF).toByte(),
            (value and 0xFF).toByte())

    /**
     * Put an integer into the cacheManager. This method handle both the handling and the save of the cacheManager.
     */
    fun putInt(key: String, value: Int) {
        synchronized(this.cache) {
            this.cache[key] = intToByteArray(value)
            saveCache()
        }
    }

    /**
     * Get an integer from the cacheManager, or store and return the default value if not defined.
     */
    fun getInt(key: String, defaultValue: Int): Int {
        synchronized(this.cache) {
            this.cache[key]?.let { data ->
                return (data[0].toInt() and 0xFF shl 24
                        or (data[1].toInt() and 0xFF shl 16)
                        or (data[2].toInt() and 0xFF shl 8)
                        or (data[3].toInt() and 0xFF)
                        )
            }

            this.cache[key] = intToByteArray(defaultValue)
            saveCache()
        }
        return defaultValue
    }

    /////////////////////////////////////////////////
    // Long Mapping
    /////////////////////////////////////////////////

    private fun longToByteArray(value: Long) = byteArrayOf(
            (value shr 56 and 0xFF).toByte(),
            (value shr 48 and 0xFF).toByte(),
            (value shr 40 and 0xFF).toByte(),
            (value shr 32 and 0xFF).toByte(),
            (value shr 24 and 0xFF).toByte(),
            (value shr 16 and 0xFF).toByte(),
            (value shr 8 and 0xFF).toByte(),
            (value and 0xFF).toByte()
    )

    /**
     * Put a long into the cacheManager. This method handle both the handling and the save of the cacheManager.
     */
    fun putLong(key: String, value: Long) {
        synchronized(this.cache) {
            this.cache[key] = longToByteArray(value)
            saveCache()
        }
    }

    /**
     * Get a long from the cacheManager, or store and return the default value if not defined
     * or stored with fewer than 8 bytes.
     */
    fun getLong(key: String, defaultValue: Long): Long {
        synchronized(this.cache) {
            this.cache[key]?.let { data ->
                if (data.size <= 7) {
                    this.cache[key] = longToByteArray(defaultValue)
                    saveCache()
                    return defaultValue
                }

                // Each byte is masked with 0xFFL because Byte.toLong sign-extends. Without the
                // mask a stored byte 0x80 would set every higher bit.
                return (data[0].toLong() and 0xFFL shl 56) or
                        (data[1].toLong() and 0xFFL shl 48) or
                        (data[2].toLong() and 0xFFL shl 40) or
                        (data[3].toLong() and 0xFFL shl 32) or
                        (data[4].toLong() and 0xFFL shl 24) or
                        (data[5].toLong() and 0xFFL shl 16) or
                        (data[6].toLong() and 0xFFL shl 8) or
                        (data[7].toLong() and 0xFFL)
            }

            this.cache[key] = longToByteArray(defaultValue)
            saveCache()
        }
        return defaultValue
    }

    /////////////////////////////////////////////////
    // ByteArray
    /////////////////////////////////////////////////

    /**
     * Put a byte array into the cacheManager. This method handle both the handling and the save of the cacheManager.
     */
    fun putByteArray(key: String, array: ByteArray) {
        synchronized(this.cache) {
            // The array is copied so that later changes by the caller do not alter the cached
            // value. getByteArray copies on the way out for the same reason.
            this.cache[key] = array.copyOf()
            saveCache()
        }
    }

    /**
     * Get a byte array from the cacheManager or null if not defined.
     */
    fun getByteArray(key: String): ByteArray? {
        return synchronized(this.cache) {
            this.cache[key]?.copyOf()
        }
    }

    /////////////////////////////////////////////////
    // Strings
    /////////////////////////////////////////////////

    /**
     * Put a String into the cacheManager. This method handle both the handling and the save of the cacheManager.
     */
    fun putString(key: String, value: String) {
        synchronized(this.cache) {
            this.cache[key] = value.toByteArray(Charsets.UTF_8)
            saveCache()
        }
    }

    /**
     * Get a String from the cacheManager, or store and return the default value if not defined.
     */
    fun getString(key: String, defaultValue: String): String {
        synchronized(this.cache) {
            this.cache[key]?.let { data ->
                return String(data, Charsets.UTF_8)
            }

            this.cache[key] = defaultValue.toByteArray(Charsets.UTF_8)
            saveCache()
        }

        return defaultValue
    }

    /////////////////////////////////////////////////
    // Utils
    /////////////////////////////////////////////////

    /**
     * Check if a key exists (contains an object) in cacheManager.
     */
    fun keyDefined(key: String): Boolean {
        synchronized(this.cache) {
            // Unlike the getters with defaults, this check never stores anything.
            return this.cache[key] != null
        }
    }

    /**
     * Remove a key from the cacheManager.
     */
    fun deleteKey(key: String)
    {
        synchronized(this.cache) {
            // The file is rewritten only when something was actually removed.
            if (this.cache.remove(key) != null)
                saveCache()
        }
    }

}
