// Part of the Firestore stand-in: how values are stored (numbers as Long/Double, lists as ArrayList, maps as
// HashMap, other objects as maps of their getters), read back, compared and written along field paths.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Modifier

internal object Values {

    /** What lookup returns for a field that is not there (a stored null is a value). */
    val ABSENT = Any()

    private var lastServerMicros = 0L

    /** The server clock: microseconds, strictly increasing, so writes keep their order. */
    @Synchronized
    fun serverTime(): Timestamp {
        lastServerMicros = maxOf(System.currentTimeMillis() * 1000, lastServerMicros + 1)
        return Timestamp(lastServerMicros / 1_000_000, (lastServerMicros % 1_000_000).toInt() * 1000)
    }

    fun normalize(value: Any?): Any? = when (value) {
        null, is String, is Boolean, is Long, is Double, is Timestamp -> value
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        is FieldValue.ServerTimestamp -> serverTime()
        is FieldValue.Increment -> value.by
        is FieldValue -> throw IllegalArgumentException("FieldValue.delete() is only allowed in update() or in set() with merge")
        is Map<*, *> -> HashMap<String, Any?>().also { map ->
            value.forEach { (k, v) -> if (v !is FieldValue.Delete) map[k.toString()] = normalize(v) }
        }
        is Iterable<*> -> value.mapTo(ArrayList()) { normalize(it) }
        is Array<*> -> value.mapTo(ArrayList()) { normalize(it) }
        is Enum<*> -> value.name
        else -> bean(value)
    }

    /** A custom object is stored as the map of its getters (getName() and isDone() give "name" and "done"). */
    private fun bean(value: Any): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        for (method in value.javaClass.methods) {
            if (method.parameterCount != 0 || Modifier.isStatic(method.modifiers) || method.declaringClass == Any::class.java) continue
            val name = when {
                method.name.length > 3 && method.name.startsWith("get") -> method.name.substring(3)
                method.name.length > 2 && method.name.startsWith("is") && method.returnType == Boolean::class.javaPrimitiveType ->
                    method.name.substring(2)
                else -> continue
            }
            map[name.replaceFirstChar { it.lowercaseChar() }] = normalize(method.invoke(value))
        }
        return map
    }

    @Suppress("UNCHECKED_CAST")
    fun copy(value: Any?): Any? = when (value) {
        is Map<*, *> -> copy(value as Map<String, Any?>)
        is List<*> -> value.mapTo(ArrayList()) { copy(it) }
        else -> value
    }

    fun copy(map: Map<String, Any?>): HashMap<String, Any?> =
        HashMap<String, Any?>(map.size).also { copy -> map.forEach { (k, v) -> copy[k] = copy(v) } }

    /** The value at a dotted field path, or ABSENT. */
    fun lookup(fields: Map<String, Any?>?, path: String): Any? {
        var node: Any? = fields
        for (key in path.split('.')) {
            val map = node as? Map<*, *> ?: return ABSENT
            if (!map.containsKey(key)) return ABSENT
            node = map[key]
        }
        return node
    }

    /**
     * Writes data into doc. Update takes its keys as dotted field paths; set takes them as field names, and with
     * merge nested maps are merged into the stored ones instead of replacing them.
     */
    fun write(doc: HashMap<String, Any?>, data: Map<*, *>, dotted: Boolean, merge: Boolean) {
        data.forEach { (key, value) ->
            put(doc, if (dotted) key.toString().split('.') else listOf(key.toString()), value, merge)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun put(doc: HashMap<String, Any?>, path: List<String>, value: Any?, merge: Boolean) {
        var node = doc
        for (key in path.dropLast(1)) {
            node = node[key] as? HashMap<String, Any?>
                ?: if (value is FieldValue.Delete) return else HashMap<String, Any?>().also { node[key] = it }
        }
        val key = path.last()
        val old = node[key]
        when {
            value is FieldValue.Delete -> node.remove(key)
            value is FieldValue.Increment -> node[key] = when (old) {
                is Long -> old + value.by
                is Double -> old + value.by
                else -> value.by
            }
            merge && value is Map<*, *> && old is HashMap<*, *> ->
                value.forEach { (k, v) -> put(old as HashMap<String, Any?>, listOf(k.toString()), v, true) }
            else -> node[key] = normalize(value)
        }
    }

    private fun rank(value: Any?) = when (value) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        is List<*> -> 6
        is Map<*, *> -> 7
        else -> 5
    }

    fun sameType(a: Any?, b: Any?) = rank(a) == rank(b)

    /** Firestore's order: by type first (null, booleans, numbers, timestamps, strings ...), then by value. */
    fun compare(a: Any?, b: Any?): Int {
        val byType = rank(a).compareTo(rank(b))
        if (byType != 0) return byType
        return when (a) {
            is Boolean -> a.compareTo(b as Boolean)
            is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
            is Number -> a.toDouble().compareTo((b as Number).toDouble())
            is Timestamp -> a.compareTo(b as Timestamp)
            is String -> a.compareTo(b as String)
            else -> 0
        }
    }
}
