/*
 * Holds a user's stored profile; the no-argument constructor gives empty strings and a blank
 * avatar, and transform builds the domain ExtendedUserInfo, converting the avatar through its own
 * transform.
 */
package com.prilebex.database.user

import com.prilebex.base.utils.Transformable
import com.prilebex.domain.user.ExtendedUserInfo

data class ExtendedUserInfoEntity(
    val id: String,
    val email: String,
    val position: String,
    val about: String,
    val address: String,
    val additionalPhone: String,
    val avatar: UserAvatarEntity
) : Transformable<ExtendedUserInfo> {

    constructor() : this("", "", "", "", "", "", UserAvatarEntity("", "", ""))

    override fun transform() = ExtendedUserInfo(id, email, position, about, address, additionalPhone, avatar.transform())
}
