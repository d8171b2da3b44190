/*
 * Holds the create-chat screen state: an observable loading status that starts at None, an
 * observable contact list, and a fixed list of actions.
 */
package com.prilebex.skylex_app.features.create_chat

import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.ListObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.create_chat.data.ContactWrapper
import com.prilebex.skylex_app.features.create_chat.data.CreateChatRoomAction

class CreateChatState: BaseVmState() {
    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
    val contacts = ListObservableProperty<ContactWrapper>()
    /**
     * This list is not observable; the fragment reads it whenever contacts change and places these
     * two actions above the contacts.
     */
    val actions: List<CreateChatRoomAction> = listOf(
        CreateChatRoomAction.CreateGroupChat(),
        CreateChatRoomAction.Share()
    )
}
