package com.prilebex.i_user

import com.prilebex.domain.user.UserInfo

class LawyerSearchFilter(
    private val filter: List<String>
) : (UserInfo) -> Boolean {
    override fun invoke(user: UserInfo): Boolean {
        // Non-lawyers never pass, and an empty filter list matches no one.
        return user.isLawyer && (filter.any { user.firstName.contains(it, ignoreCase = true) }
                || filter.any { user.lastName.contains(it, ignoreCase = true) })
    }
}
