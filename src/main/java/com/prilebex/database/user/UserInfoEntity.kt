/*
 * Stored form of the basic user profile, mapped field for field to the domain UserInfo by
 * transform.
 */
package com.prilebex.database.user

import com.prilebex.base.utils.Transformable
import com.prilebex.domain.user.UserInfo

data class UserInfoEntity(
    val id: String,
    val firstName: String,
    val middleName: String,
    val lastName: String,
    val mobilePhone: String,
    val isLawyer: Boolean,
    val fcmToken: String
) : Transformable<UserInfo> {

    /**
     * An empty-valued instance that UserInfoStorage.get uses when nothing is stored yet; isLawyer
     * defaults to false.
     */
    constructor() : this("", "", "", "", "", false, "")

    override fun transform(): UserInfo {
        return UserInfo(
            id = id,
            firstName = firstName,
            middleName = middleName,
            lastName = lastName,
            mobilePhone = mobilePhone,
            isLawyer = isLawyer,
            fcmToken = fcmToken
        )
    }
}
