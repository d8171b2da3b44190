/*
 * Holds the lawyer profile editor's observable state: loading status, the loaded lawyer info and
 * the avatar path on display. onAvatarChanged records each avatar edit and posts the matching path
 * to avatarPath.
 */
package com.prilebex.skylex_app.features.lawyer_profile_editor

import com.prilebex.domain.other.AvatarState
import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.StateValue
import com.prilebex.skylex_app.base.properties.StringObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState

class LawyerProfileEditorState : BaseVmState() {

    var fullUserInfoToSave: FullLawyerInfo? = null

    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
    val userInfo = AbstractObservableProperty<FullLawyerInfo>()
    /**
     * Pending avatar choice; None means the avatar from userInfo is kept.
     */
    var newAvatar: AvatarState = AvatarState.None
    val avatarPath = StringObservableProperty()

    fun onAvatarChanged(avatar: AvatarState) {
        newAvatar = avatar
        // Deleted posts an empty path, Changed its own path, and None the stored avatar path,
        // whose cast in currentUserInfo throws if userInfo has no value yet.
        val path = when (avatar) {
            is AvatarState.Deleted -> ""
            is AvatarState.Changed -> avatar.path
            is AvatarState.None -> currentUserInfo.fullUserInfo.avatar.path
        }
        avatarPath.post(path)
    }

    // Expects userInfo to already hold a value
    @Suppress("UNCHECKED_CAST")
    val currentUserInfo: FullLawyerInfo
        get() = (userInfo.mostRecentValue as StateValue.Some<FullLawyerInfo>).value

}
