package com.prilebex.skylex_app.features.chat.base.single

import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.features.chat.base.BaseChatRoomFragment
import com.prilebex.skylex_app.features.chat.controller.MessageControllerProvider
import ru.surfstudio.android.easyadapter.ItemList

/**
 * Subclasses supply the layout and concrete state and view-model types, and inherit the message
 * list wiring below.
 */
abstract class BaseSingleChatRoomFragment<S : BaseSingleChatRoomState, VM : BaseSingleChatRoomVm<S>>(
        layoutId: Int
) : BaseChatRoomFragment<S, VM>(layoutId) {

    /**
     * Built once per fragment instance. Every message is bound with isGroup = false, and
     * attachment taps always go to onIncomingAttachmentClicked; each callback is a reference to
     * this fragment's handler.
     */
    override val messagesControllerProvider: ItemList.BindableItemControllerProvider<SelectableData<Message>> = MessageControllerProvider(
            isGroup = false,
            onMessageClickListener = ::onMessageClicked,
            onMessageLongClickedListener = ::onMessageLongClicked,
            onStopUploadingListener = ::onStopUploadingClicked,
            onAttachmentClicked = ::onIncomingAttachmentClicked,
            onMessageLinkClickListener = ::onMessageLinkClicked,
            onPlayAudioClickListener = ::onPlayAudioClicked,
            onReplyMessageClickListener = ::showReplyMessage,
            onMessageSwipeListener = ::onMessagedSwiped
    )
}
