/*
 * String map writable only inside this module through set; get returns null for unknown keys.
 */
package com.zenratec.taskmanager.io

public class ServerParameters() {
    private val parameters = HashMap<String,String>()

    internal operator fun set(key: String,value: String) {
        parameters.put(key,value)
    }

    fun get(key: String): String? {
        return parameters.get(key)
    }
}
