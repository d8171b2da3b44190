/*
 * Thin layer over TooltipsStorage that reads a tooltip entity by type, records one more show, and
 * wipes all records.
 */
package com.example.i_tooltips

import com.prilebex.database.tooltips.TOOLTIP_TYPE
import com.prilebex.database.tooltips.TooltipEntity
import com.prilebex.database.tooltips.TooltipsStorage

class TooltipsRepository(private val storage: TooltipsStorage) {

    fun getTooltipByType(type: TOOLTIP_TYPE): TooltipEntity {
        return storage[type]
    }

    fun setTooltipShown(type: TOOLTIP_TYPE) {
        // Read-modify-write: the fetched entity's counter is bumped, then written back with put.
        val entity = storage[type]
        entity.incrementShowCounter()
        storage.put(entity)
    }

    fun clearTooltipsShown() {
        storage.clear()
    }

}
