/*
 * Holds the profile editor's observable state: a loading state, the loaded user info, the avatar
 * path to show and the pending avatar choice. onAvatarChanged stores the chosen avatar and posts
 * its path to avatarPath. When the avatar is unchanged, it falls back to the loaded user's current
 * avatar, so userInfo must already hold a value before that call.
 */
package com.prilebex.skylex_app.features.user_profile_editor

import com.prilebex.domain.other.AvatarState
import com.prilebex.domain.user.FullUserInfo
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.StateValue
import com.prilebex.skylex_app.base.properties.StringObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState

class UserProfileEditorState : BaseVmState() {
    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
    val userInfo: AbstractObservableProperty<FullUserInfo> = AbstractObservableProperty()
    var newAvatar: AvatarState = AvatarState.None

    val avatarPath: StringObservableProperty = StringObservableProperty()

    var fullUserInfoToSave: FullUserInfo? = null

    fun onAvatarChanged(avatar: AvatarState) {
        newAvatar = avatar
        val avatarPathValue = when (avatar) {
            is AvatarState.Deleted -> {
                ""
            }
            is AvatarState.Changed -> {
                avatar.path
            }
            is AvatarState.None -> {
                currentUserInfo().fullUserInfo.avatar.path
            }
        }
        avatarPath.post(avatarPathValue)
    }

    fun currentUserInfo(): FullUserInfo {
        // The cast assumes userInfo has been posted; if the latest value is not StateValue.Some,
        // it throws ClassCastException.
        return (userInfo.mostRecentValue as StateValue.Some<FullUserInfo>).value
    }
}
