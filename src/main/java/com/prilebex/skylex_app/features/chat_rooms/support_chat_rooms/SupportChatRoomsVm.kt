/*
 * View model for the support chat rooms screen. It reuses BaseChatRoomsVm and only fixes the chat
 * type and which rooms are observed.
 */
package com.prilebex.skylex_app.features.chat_rooms.support_chat_rooms

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat_rooms.base.BaseChatRoomsVm
import kotlinx.coroutines.flow.Flow

class SupportChatRoomsVm : BaseChatRoomsVm<SupportChatRoomsState>(SupportChatRoomsState()) {

    override val chatRoomType: ChatType
        get() = ChatType.SupportToUser

    override suspend fun observeChatRooms(): Flow<RequestResult<List<ChatRoomWrapper>>> {
        // Observes the locally stored rooms, with the filter leaving out default and group rooms.
        return chatRoomsInteractor.observeLocalChatRoomsAsDefault(
            filter = FilterChatRoomsRequest.excludeDefaultAndGroup()
        )
    }

}
