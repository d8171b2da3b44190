/*
 * Holds the observable state of a sharing screen for one SharingType: a loading state, the chats
 * wrapped as selectable items, a selected-chat count and an empty-view flag. updateChats wraps
 * incoming rooms into SelectableData, toggleChat flips one chat's selection by room id and then
 * republishes the count, and getSelectedChats unwraps whichever rooms are marked selected.
 */
package com.prilebex.skylex_app.features.sharing

import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.base.utils.copyListAndReplaceItem
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.domain.sharing.SharingType
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.properties.IntObservableProperty
import com.prilebex.skylex_app.base.properties.ListObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState

class SharingState(
    val type: SharingType
) : BaseVmState() {

  val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)

  val chats = ListObservableProperty<SelectableData<ChatRoomWrapper>>()

  val selectedChatsCount = IntObservableProperty(0)

  val isEmptyViewVisible = BooleanObservableProperty(
    value = false
  )

  fun updateChats(list: List<ChatRoomWrapper>) {
    val newChatList = list.map {
      SelectableData(
        data = it
      )
    }
    chats.post(newChatList)
  }

  /**
   * Falls back to an empty list when chats holds no value, so the result is empty rather than a
   * failure.
   */
  fun getSelectedChats() =
    chats.getValueOrElse(emptyList()).filter { it.isSelected }.map { it.data }

  /**
   * Posts a new list rather than changing items in place: the item whose roomId equals chatId is
   * copied with isSelected inverted.
   */
  fun toggleChat(chatId: String) {
    val chatList = chats.getValueOrElse(emptyList())
    chats.post(
      chatList.copyListAndReplaceItem(
        predicate = {
          it.data.chatRoom.roomId == chatId
        },
        duplicator = {
          it.copy(isSelected = !it.isSelected)
        }
      )
    )
    // The count is rebuilt by reading chats again through getSelectedChats rather than adjusted by
    // one.
    selectedChatsCount.post(getSelectedChats().size)
  }
}
