/*
 * Lists tooltip kinds with fixed numeric ids, user ones from 0 and attorney ones from 100, and
 * maps an id back to its constant.
 */
package com.prilebex.database.tooltips

enum class TOOLTIP_TYPE(val id: Int) {
    NONE(-1),

    //USER
    FOR_USER_MAIN_SUPPORT_TOOLTIP(0),
    FOR_USER_MAIN_BOOK_CONSULTATION_TOOLTIP(1),
    FOR_USER_MAIN_SEARCH_TOOLTIP(2),

    //ATTORNEY
    FOR_ATTORNEY_MAIN_SEARCH_TOOLTIP(100),
    FOR_ATTORNEY_MAIN_MOBILE_CALLS_TOOLTIP(101),
    FOR_ATTORNEY_MAIN_PROFILE_TOOLTIP(102);

    companion object {
        fun getTypeById(id: Int): TOOLTIP_TYPE {
            var result: TOOLTIP_TYPE
            values().apply {
                // An unknown id falls back to NONE, so id 5 yields NONE instead of an error.
                result = this.firstOrNull { it.id == id }
                    ?: NONE
            }
            return result
        }
    }
}
