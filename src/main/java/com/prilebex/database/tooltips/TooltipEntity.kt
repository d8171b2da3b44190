/*
 * Tracks how often one tooltip has been shown. The tooltip is due while counter < maxShow, so with
 * the defaults it is due until one incrementShowCounter call.
 */
package com.prilebex.database.tooltips

const val DEFAULT_MAX_SHOW_TOOLTIP = 1

data class TooltipEntity(
    val type: TOOLTIP_TYPE,
    private var counter: Int = 0,
    private val maxShow: Int = DEFAULT_MAX_SHOW_TOOLTIP
) {

    val needToShowTooltip: Boolean
        get() = counter < maxShow

    fun incrementShowCounter() {
        counter++
    }

    fun clearCounter() {
        counter = 0
    }
}
