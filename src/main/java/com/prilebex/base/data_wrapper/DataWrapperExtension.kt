/*
 * Helpers that unwrap DataWrapperInterface elements to their data, filter wrappers by data, and
 * check element types.
 */
package com.prilebex.base.data_wrapper

fun <T> Collection<DataWrapperInterface<T>>.getData(): Collection<T> = map(DataWrapperInterface<T>::data)

fun <T> List<DataWrapperInterface<T>>.getData() = map(DataWrapperInterface<T>::data)

/**
 * Duplicate data values collapse to one entry.
 */
fun <T> Set<DataWrapperInterface<T>>.getData() = map(DataWrapperInterface<T>::data).toSet()

fun <T, E : DataWrapperInterface<T>> filterAndApply(
    collection: Collection<E>,
    filterPredicate: (T) -> Boolean,
    applyConsumer: (E) -> Unit
) {
    collection.filter { filterPredicate.invoke(it.data) }.forEach { applyConsumer.invoke(it) }
}

/**
 * True for an empty list; a null element passes only for a nullable T.
 */
inline fun <reified T> List<Any?>.isLisOfType() = all { it is T }
