/*
 * Records that onboarding tooltips were shown and answers whether each one should still appear,
 * for the user and the attorney main screens. Each setter and each per-tooltip getter is tied to
 * one TOOLTIP_TYPE and goes through the repository. The getters read the repository on every
 * access, so nothing is cached here.
 */
package com.example.i_tooltips

import com.prilebex.database.tooltips.TOOLTIP_TYPE

class TooltipsInteractor(private val repository: TooltipsRepository) {

    fun setSupportTooltipForUserShown() {
        repository.setTooltipShown(TOOLTIP_TYPE.FOR_USER_MAIN_SUPPORT_TOOLTIP)
    }

    fun setBookConsultationTooltipForUserShown() {
        repository.setTooltipShown(TOOLTIP_TYPE.FOR_USER_MAIN_BOOK_CONSULTATION_TOOLTIP)
    }

    fun setSearchTooltipForUserShown() {
        repository.setTooltipShown(TOOLTIP_TYPE.FOR_USER_MAIN_SEARCH_TOOLTIP)
    }

    fun setSearchTooltipForAttorneyShown() {
        repository.setTooltipShown(TOOLTIP_TYPE.FOR_ATTORNEY_MAIN_SEARCH_TOOLTIP)
    }

    fun setMobileCallsTooltipForAttorneyShown() {
        repository.setTooltipShown(TOOLTIP_TYPE.FOR_ATTORNEY_MAIN_MOBILE_CALLS_TOOLTIP)
    }

    fun setProfileTooltipAttorneyShown() {
        repository.setTooltipShown(TOOLTIP_TYPE.FOR_ATTORNEY_MAIN_PROFILE_TOOLTIP)
    }

    val needShowForUserSupportTooltip: Boolean
        get() = needShowInstructionTooltips(TOOLTIP_TYPE.FOR_USER_MAIN_SUPPORT_TOOLTIP)

    val needShowForUserSearchTooltip: Boolean
        get() = needShowInstructionTooltips(TOOLTIP_TYPE.FOR_USER_MAIN_SEARCH_TOOLTIP)

    val needShowForAttorneySearchTooltip: Boolean
        get() = needShowInstructionTooltips(TOOLTIP_TYPE.FOR_ATTORNEY_MAIN_SEARCH_TOOLTIP)

    val needShowForAttorneyMobileCallsTooltip: Boolean
        get() = needShowInstructionTooltips(TOOLTIP_TYPE.FOR_ATTORNEY_MAIN_MOBILE_CALLS_TOOLTIP)

    val needShowForAttorneyProfileTooltip: Boolean
        get() = needShowInstructionTooltips(TOOLTIP_TYPE.FOR_ATTORNEY_MAIN_PROFILE_TOOLTIP)

    /**
     * True while either user tooltip still needs showing; the book-consultation type has a setter
     * but is not part of this check.
     */
    val needShowUserInstructionTooltips: Boolean
        get() = needShowForUserSupportTooltip || needShowForUserSearchTooltip

    /**
     * True if any of the three attorney tooltips still needs showing.
     */
    val needShowAttorneyInstructionTooltips: Boolean
        get() = needShowForAttorneySearchTooltip || needShowForAttorneyMobileCallsTooltip || needShowForAttorneyProfileTooltip

    /**
     * The decision is the stored entity's needToShowTooltip flag for that type.
     */
    private fun needShowInstructionTooltips(type: TOOLTIP_TYPE): Boolean {
        return repository.getTooltipByType(type).needToShowTooltip
    }
}
