/*
 * Names the overlay's three render states: no tooltip, the search tooltip, and the profile
 * tooltip.
 */
package com.prilebex.skylex_app.features.tooltip.attorney_instruction

sealed class AttorneyInstructionRenderState {
    object Default : AttorneyInstructionRenderState()
    object ShowSearchTooltip : AttorneyInstructionRenderState()
    object ShowProfileTooltip : AttorneyInstructionRenderState()
}
