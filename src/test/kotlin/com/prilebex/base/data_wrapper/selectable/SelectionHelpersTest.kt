package com.prilebex.base.data_wrapper.selectable

import com.prilebex.base.utils.copyListAndReplaceItem
import com.prilebex.base.utils.differable
import com.prilebex.base.utils.forceSet
import com.prilebex.base.utils.takeIfDifferent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SelectionHelpersTest {

    @Test
    fun `selecting a message deselects the others and deselecting clears all`() {
        val messages = listOf("a", "b", "c").map { SelectableData(it) }
        messages.setSelected { it == "a" }
        messages.setSelected { it == "b" }
        assertEquals(listOf(false, true, false), messages.map { it.isSelected })
        assertEquals("b", messages.getSelectedDataNullable())
        messages.setDeselected()
        assertNull(messages.getSelectedDataNullable())
    }

    @Test
    fun `toggling a picked member replaces a copy and leaves the old list alone`() {
        val members = listOf(SelectableData("a"), SelectableData("b", true))
        val updated = members.copyListAndReplaceItem(
            predicate = { it.data == "a" },
            duplicator = { it.copy() },
            action = { it.toggleSelected() }
        )
        assertEquals(listOf(true, true), updated.map { it.isSelected })
        assertEquals(listOf(false, true), members.map { it.isSelected })
        assertEquals(updated, updated.copyListAndReplaceItem({ it.data == "x" }, { it.copy(isSelected = false) }))
    }

    @Test
    fun `a differable value is taken once, and again after forceSet even when equal`() {
        val scrollToStart = differable(true)
        val taken = mutableListOf<Boolean>()
        scrollToStart.takeIfDifferent { taken += it }
        scrollToStart.value = true
        scrollToStart.takeIfDifferent { taken += it }
        scrollToStart.forceSet(true)
        scrollToStart.takeIfDifferent { taken += it }
        scrollToStart.value = false
        scrollToStart.takeIfDifferent { taken += it }
        assertEquals(listOf(true, true, false), taken)
    }
}
