/*
 * Holds the observable view state of the user profile screen: loading status, whether the profile
 * is the user's own, the loaded user data and the share button state. Two getters read the most
 * recent user data synchronously, returning null until a value has been set.
 */
package com.prilebex.skylex_app.features.user_profile

import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.FullUserInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.properties.StateValue
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.view.ShareButtonState

class UserProfileState : BaseVmState() {

    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)

    private val _isMyProfile = BooleanObservableProperty()
    val isMyProfile: BooleanObservableProperty get() = _isMyProfile

    val userInfo =
        AbstractObservableProperty<UserData>()

    val extendedUserInfo: ExtendedUserInfo?
        get() {
            val mostRecentValue = userInfo.mostRecentValue
            // None means no user data has been set yet, so there is nothing to unpack.
            if (mostRecentValue is StateValue.None) return null
            @Suppress("UNCHECKED_CAST")
            return (mostRecentValue as StateValue.Some<UserData>).value.second.fullUserInfo
        }

    val currentUserInfo: UserInfo?
        get() {
            val mostRecentValue = userInfo.mostRecentValue
            if (mostRecentValue is StateValue.None) return null
            // Same unchecked cast as above; after the None check the value is treated as Some.
            @Suppress("UNCHECKED_CAST")
            return (mostRecentValue as StateValue.Some<UserData>).value.second.userInfo
        }

    val shareButtonState = AbstractObservableProperty<ShareButtonState>(ShareButtonState.Default)
}

/**
 * Only the FullUserInfo half is read in this file; the Boolean is carried alongside it.
 */
typealias UserData = Pair<Boolean, FullUserInfo>
