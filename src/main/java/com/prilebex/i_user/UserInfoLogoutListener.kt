/*
 * When a logout is reported, wipes the stored basic, extended user and extended lawyer profile
 * info by clearing the three storages one after another in a single suspend call.
 */
package com.prilebex.i_user

import com.prilebex.base.logout.LogoutListener
import com.prilebex.database.user.ExtendedLawyerInfoStorage
import com.prilebex.database.user.ExtendedUserInfoStorage
import com.prilebex.database.user.UserInfoStorage

internal class UserInfoLogoutListener(
    private val storage: UserInfoStorage,
    private val fullUserInfoStorage: ExtendedUserInfoStorage,
    private val fullLawyerInfoStorage: ExtendedLawyerInfoStorage
) : LogoutListener {
    override suspend fun onLogout() {
        storage.clear()
        fullUserInfoStorage.clear()
        fullLawyerInfoStorage.clear()
    }
}
