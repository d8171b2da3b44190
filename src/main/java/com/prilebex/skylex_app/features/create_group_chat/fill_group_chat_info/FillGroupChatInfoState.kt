/*
 * Holds the observable screen state for naming a new group chat: loading status, the picked
 * members as selectable items, and the avatar. onAvatarChanged keeps the stored avatar state and
 * the shown path in step, and getMemberRequests turns the member list into room-creation requests.
 */
package com.prilebex.skylex_app.features.create_group_chat.fill_group_chat_info

import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.other.AvatarState
import com.prilebex.i_chat_rooms.data.CreateChatRoomUserRequest
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.ListObservableProperty
import com.prilebex.skylex_app.base.properties.StringObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo

class FillGroupChatInfoState(
    members: List<ChatMemberInfo>
) : BaseVmState() {
    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
    val members = ListObservableProperty<SelectableData<ChatMemberInfo>>()
    /**
     * A plain field rather than an observable one, set only by onAvatarChanged.
     */
    var newAvatar: AvatarState = AvatarState.None
    val avatarPath = StringObservableProperty()

    init {
        // Every picked member starts out selected
        this.members.post(members.map { SelectableData(it, true) })
    }

    fun onAvatarChanged(avatar: AvatarState) {
        newAvatar = avatar
        // Deleted and None both post an empty path, so only newAvatar still tells them apart.
        avatarPath.post(
            when (avatar) {
                is AvatarState.Changed -> avatar.path
                is AvatarState.Deleted -> ""
                AvatarState.None -> ""
            }
        )
    }

    fun getMemberRequests(): List<CreateChatRoomUserRequest> =
        members.getValueOrElse(emptyList()).map {
            CreateChatRoomUserRequest(
                it.data.id,
                it.data.name,
                it.data.fcmToken
            )
        }
}
