package com.prilebex.domain.user

/**
 * One lawyer found by the search, with the avatar to show. isSelfProfile marks the signed-in user's
 * own entry, which gets no chat button and opens as the profile preview.
 */
data class AttorneySearchResultInfo(
    val userInfo: UserInfo,
    val avatar: UserAvatar = UserAvatar(),
    val isSelfProfile: Boolean = false,
)
