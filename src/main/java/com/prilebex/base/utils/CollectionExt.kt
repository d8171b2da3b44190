/*
 * Collection helpers for Long sums, copying a list with one item replaced, and converting between
 * Parcelable lists and arrays.
 */
package com.prilebex.base.utils

import android.os.Parcelable

fun <T> Iterable<T>.sumBy(selector: (T) -> Long) =
    fold(0L) { acc: Long, t: T -> acc + selector(t) }

fun <T> List<T>.copyListAndReplaceItem(
    predicate: (T) -> Boolean,
    duplicator: (T) -> T,
    action: (T) -> Unit = {}
) = toMutableList().apply {
    // Only the first match is replaced, and action runs on its duplicate first; with no match the
    // copy comes back unchanged.
    val index = indexOfFirst { predicate(it) }
    if (index != -1) {
        val duplicate = duplicator(this[index])
        action(duplicate)
        removeAt(index)
        add(index, duplicate)
    }
}

inline fun <reified T : Parcelable> List<T>.toParcelableArray() = toTypedArray()

@Suppress("UNCHECKED_CAST")
fun <T : Parcelable> Array<Parcelable>.toParcelableTypedList() = toList() as List<T>
