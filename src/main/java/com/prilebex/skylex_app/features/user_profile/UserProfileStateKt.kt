package com.prilebex.skylex_app.features.user_profile

import com.prilebex.domain.user.FullUserInfo

/**
 * The state's getters read only the FullUserInfo in second.
 */
typealias UserData = Pair<Boolean, FullUserInfo>
