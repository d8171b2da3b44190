/*
 * Holds a user id and optional extended profile fields, each defaulting to null, plus an optional
 * nested avatar.
 */
package com.prilebex.i_user.request

data class UpdateExtendedUserInfoRequest(
    val id: String,
    val email: String? = null,
    val position: String? = null,
    val about: String? = null,
    val address: String? = null,
    val additionalPhone: String? = null,
    val avatar: UpdateUserAvatarRequest? = null
)
