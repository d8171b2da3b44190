package com.prilebex.base.data_wrapper.selectable

/**
 * Selects the items whose data matches and deselects all the others.
 */
fun <T> List<SelectableData<T>>.setSelected(predicate: (T) -> Boolean) {
    forEach { it.isSelected = predicate(it.data) }
}

fun <T> List<SelectableData<T>>.setDeselected() {
    forEach { it.isSelected = false }
}

/**
 * The data of the first selected item, or null when nothing is selected.
 */
fun <T> List<SelectableData<T>>.getSelectedDataNullable(): T? = firstOrNull { it.isSelected }?.data
