/*
 * Holds the observable state of the group chat info screen: the member list, the loading state and
 * the room. The room is posted at construction, so it has a value before any view binds to it.
 */
package com.prilebex.skylex_app.features.group_chat_info

import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.ListObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo

class GroupChatInfoState(
    room: ChatRoom
) : BaseVmState() {

    val members = ListObservableProperty<ChatMemberInfo>()

    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)

    val chatRoom = AbstractObservableProperty<ChatRoom>()

    init {
        chatRoom.post(room)
    }

    /**
     * Reads the current room without subscribing, and gives null when chatRoom holds no value.
     */
    val roomInfo: ChatRoom? get() = chatRoom.valueOrNull
}
