package com.prilebex.base.data_wrapper.selectable

import com.prilebex.base.data_wrapper.DataWrapperInterface

/**
 * isSelected is a var: the list helpers below change the items of a read-only list in place.
 */
data class SelectableData<T>(
    override var data: T,
    var isSelected: Boolean = false,
) : DataWrapperInterface<T> {

    fun toggleSelected() {
        isSelected = !isSelected
    }
}
