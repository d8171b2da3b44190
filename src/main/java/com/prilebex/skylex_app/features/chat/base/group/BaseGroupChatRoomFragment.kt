/*
 * Gives group chat screens a message list controller in group mode, routing each message item
 * event to a handler of the base chat fragment.
 */
package com.prilebex.skylex_app.features.chat.base.group

import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.features.chat.base.BaseChatRoomFragment
import com.prilebex.skylex_app.features.chat.controller.MessageControllerProvider
import ru.surfstudio.android.easyadapter.ItemList

abstract class BaseGroupChatRoomFragment<S : BaseGroupChatRoomState, VM : BaseGroupChatRoomVm<S>>(
    layoutId: Int
) : BaseChatRoomFragment<S, VM>(layoutId) {

    /**
     * Built while the fragment is constructed, and the method references are bound to this
     * instance, so each tap, long press, swipe, link, audio or upload-cancel event on an item
     * reaches this fragment.
     */
    override val messagesControllerProvider: ItemList.BindableItemControllerProvider<SelectableData<Message>> =
        MessageControllerProvider(isGroup = true,
            onMessageClickListener = ::onMessageClicked,
            onMessageLongClickedListener = ::onMessageLongClicked,
            onStopUploadingListener = ::onStopUploadingClicked,
            onAttachmentClicked = ::onIncomingAttachmentClicked,
            onMessageLinkClickListener = ::onMessageLinkClicked,
            onPlayAudioClickListener = ::onPlayAudioClicked,
            onReplyMessageClickListener = ::showReplyMessage,
            onMessageSwipeListener = this::onMessagedSwiped)
}
