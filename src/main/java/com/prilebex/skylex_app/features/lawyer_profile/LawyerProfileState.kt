/*
 * Holds observable lawyer profile state (loading status, rendered user data and share button
 * state), with read-only shortcuts into the latest user data.
 */
package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.StateValue
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.lawyer_profile.data.RenderUserData
import com.prilebex.skylex_app.view.ShareButtonState

class LawyerProfileState : BaseVmState() {
    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
    /**
     * No initial value is given, unlike the other two properties.
     */
    val userInfo = AbstractObservableProperty<RenderUserData>()
    val shareButtonState = AbstractObservableProperty<ShareButtonState>(ShareButtonState.Default)

    /**
     * Both getters read the latest user data on each access and return null while it is
     * StateValue.None.
     */
    val extendedUserInfo: ExtendedLawyerInfo? get() = when (val data = userInfo.mostRecentValue) {
        is StateValue.None -> null
        is StateValue.Some -> data.value.info.fullUserInfo
    }

    val currentUserInfo: UserInfo? get() = when (val data = userInfo.mostRecentValue) {
        is StateValue.None -> null
        is StateValue.Some -> data.value.info.userInfo
    }
}
