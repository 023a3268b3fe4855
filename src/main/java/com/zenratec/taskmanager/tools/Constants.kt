package com.zenratec.taskmanager.tools

import java.lang.reflect.Modifier

/**
 * The shared "no value" given to tasks that take or produce nothing.
 */
val NO_PARAMETER = NoParameter()

/**
 * Calls the static method [name] of this class whose parameters accept [args].
 */
@Suppress("UNCHECKED_CAST")
fun <T> Class<*>.invokeStaticMethod(name: String, vararg args: Any?): T {
    val method = methods.first { method ->
        method.name == name && Modifier.isStatic(method.modifiers) && method.parameterTypes.size == args.size &&
                method.parameterTypes.indices.all { args[it] == null || method.parameterTypes[it].isInstance(args[it]) }
    }
    return method.invoke(null, *args) as T
}
