/*
 * Typed field readers for DocumentSnapshot that substitute a default when the field is missing or
 * null. The timestamp reader also accepts numeric fields, reports read failures through a callback
 * and falls back to the epoch.
 */
package com.prilebex.firebase

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot

fun DocumentSnapshot.takeString(key: String, default: String = "") = getString(key) ?: default
fun DocumentSnapshot.takeBoolean(key: String, default: Boolean = false) = getBoolean(key) ?: default
fun DocumentSnapshot.takeLong(key: String, default: Long = 0) = getLong(key) ?: default
fun DocumentSnapshot.takeDouble(key: String, default: Double = 0.0) = getDouble(key) ?: default
fun DocumentSnapshot.takeInt(key: String, default: Int) = get(key, Int::class.java) ?: default
/**
 * Example: a Long field 1500 is read as milliseconds and gives Timestamp(1, 0), and a Double 1.5
 * becomes 1500 ms and also 1 second, because nanoseconds are always set to 0.
 */
fun DocumentSnapshot.takeTimestamp(key: String, error: (String) -> Unit = {}) = try {
    get(key, Timestamp::class.java) ?: Timestamp(0, 0)
} catch (e: Exception) {
    // Field is not a Timestamp: read an integer as milliseconds (long), otherwise as seconds (double)
    var time = 0L
    try {
        time = if (get(key) is Long) takeLong(key, 0) else try {
            (takeDouble(key, 0.0)*1000).toLong()
        } catch (e: Exception) {
            takeLong(key, 0)
        }
        Timestamp(time/1000, 0)
    } catch (e: Exception) {
        error("DocumentSnapshot.takeTimestamp Exception:\n${e.message}\n${e.stackTrace}\n-> time = $time")
        Timestamp(0, 0)
    }
}

/**
 * The default is used only when the key is absent; a present field holding null returns null.
 */
@Suppress("UNCHECKED_CAST")
fun <T> DocumentSnapshot.take(key: String, default: T) = if (contains(key)) (get(key) as T) else default

/**
 * Returns null when the key is missing or the stored value is null.
 */
@Suppress("UNCHECKED_CAST")
fun <T> DocumentSnapshot.takeOrNull(key: String) = if (contains(key)) (get(key) as? T) else null
