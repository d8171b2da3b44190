/*
 * Tags a bottom inset height with its source: bottom navigation or keyboard.
 */
package com.prilebex.skylex_app.base.insets

sealed class BottomInsetsType(open val value: Int) {
    data class BottomNav(override val value: Int) : BottomInsetsType(value)

    data class Keyboard(override val value: Int) : BottomInsetsType(value)
}
