/*
 * A closed set of tooltip steps. The fragment shows one panel per step, and Default hides every
 * panel.
 */
package com.prilebex.skylex_app.features.tooltip.user_instruction

sealed class UserInstructionRenderState {
    object Default : UserInstructionRenderState()
    object ShowSupportTooltip : UserInstructionRenderState()
    object ShowBookConsultationTooltip : UserInstructionRenderState()
    object ShowSearchTooltip : UserInstructionRenderState()
}
