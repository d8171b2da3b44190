package com.prilebex.i_user.request

import com.prilebex.domain.user.UserInfo

/**
 * Data-class equality compares the lambda as an object.
 */
data class LoadUsersRequest(
    val filter: (UserInfo) -> Boolean,
)
