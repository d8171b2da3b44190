/*
 * Analytics payload keys (KEY_ prefix) and fixed values (VAL_ prefix). KEY_PROFILE and
 * VAL_TAB_PROFILE hold the same text.
 */
package com.prilebex.i_analytics

object EventsParamsConstants {
    const val KEY_PROFILE = "Profile"
    const val KEY_USER_ID = "user_id"
    const val KEY_ROOM_ID = "room_id"
    const val KEY_SECTION = "section"
    const val KEY_SUCCESS = "isSuccess"
    const val KEY_ERROR = "error"
    const val VAL_TAB_EXPERIENCE = "Experience"
    const val VAL_TAB_PROFILE = "Profile"

    const val VAL_IS_MINE = "Mine"
    const val VAL_IS_OTHER = "Other"
}
