/*
 * Shows a channel chat room on top of the shared group chat-room base, using the group chat-room
 * layout. afterCreate wires everything in a fixed order: VM event subscription, toolbar clicks,
 * state bindings, the remaining listeners, the list decorator and the chat input. It then either
 * loads the room or re-renders existing state. State flows one way, from vm.state properties
 * through bind callbacks into views, while user actions call straight into the view model. Every
 * view is looked up through requireView on each access, so this code only works while the
 * fragment's view exists.
 */
package com.prilebex.skylex_app.features.channel_chat_room

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.button.MaterialButton
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.setVisible
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import com.prilebex.skylex_app.base.vm.BaseViewEvent
import com.prilebex.skylex_app.features.chat.base.BaseChatRoomState
import com.prilebex.skylex_app.features.chat.base.BaseChatRoomVm
import com.prilebex.skylex_app.features.chat.base.ChatRoomEvent
import com.prilebex.skylex_app.features.chat.base.ChatRoomLoadState
import com.prilebex.skylex_app.features.chat.base.group.BaseGroupChatRoomFragment
import com.prilebex.skylex_app.features.chat.controller.ChatMessagesItemDecorator
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ReplyMessageState
import com.prilebex.skylex_app.features.chat_room.util.ChatKeyboardListener
import com.prilebex.skylex_app.view.ChatAudioTopPanelView
import com.prilebex.skylex_app.view.ChatInputWithAudioView
import com.prilebex.skylex_app.view.ChatRoomToolbarView
import com.prilebex.skylex_app.view.RecordAudioView
import com.prilebex.skylex_app.view.ReplyMessagePanelView
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Passes the companion's request keys and navigator key to the base class so its result and
 * navigation handling use this screen's keys.
 */
class ChannelChatRoomFragment :
    BaseGroupChatRoomFragment<ChannelChatRoomState, ChannelChatRoomVm>(R.layout.fragment_group_chat_room) {

    companion object {
        const val TAG = "GroupChatRoomFragment"
        const val GROUP_CHAT_ROOM_NAVIGATOR = "group_chat_room_navigator"

        const val REQUEST_SELECT_ATTACHMENT = "request_select_attachment"

        const val REQUEST_DELETE_MESSAGE = "request_delete_message"

        const val REQUEST_SELECT_MESSAGE_ACTION = "request_select_message_action"

        private const val ARG_CHAT_MODE = "arg_chat_mode"

        /**
         * The mode is stored under ARG_CHAT_MODE and read back by the vm delegate, so instances
         * must come from here; otherwise requireArguments or the !! throws.
         */
        fun getInstance(mode: ChatRoomMode) = ChannelChatRoomFragment().apply {
            arguments = bundleOf(ARG_CHAT_MODE to mode)
        }
    }

    override val requestSelectAttachment = REQUEST_SELECT_ATTACHMENT
    override val requestDeleteMessage = REQUEST_DELETE_MESSAGE
    override val requestSelectMessageAction = REQUEST_SELECT_MESSAGE_ACTION
    override val navigatorKey = GROUP_CHAT_ROOM_NAVIGATOR
    override val containerId: Int = 0

    /**
     * Koin creates the view model lazily on first access, passing the chat mode as its parameter.
     */
    private val vm: ChannelChatRoomVm by viewModel {
        parametersOf(requireArguments().getParcelable<Parcelable>(ARG_CHAT_MODE)!!)
    }

    /**
     * The predicate comes from the base class; the decorator is attached to the message list in
     * initRecycler.
     */
    private val chatMessagesDecorator = ChatMessagesItemDecorator(chatItemsDecoratorPredicate)
    private val keyboardListener = ChatKeyboardListener()

    override val viewModel: ChannelChatRoomVm get() = vm

    /**
     * This getter re-finds the view on every access, so calling it after onDestroyView makes
     * requireView throw.
     */
    override val chatRoomLoader: View get() = requireView().findViewById<FrameLayout>(R.id.v_chat_loader)

    override val rvMessages: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rv_messages)

    /**
     * super runs first so base setup is done before this class adds its subscriptions and
     * bindings; the later steps all assume the view is already inflated.
     */
    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        Log.d("my_tag_screen", "afterCreate: channel")
        super.afterCreate(savedInstanceState, recreated)
        subscribeToVmEvent(vm, ::onNewEvent)
        initToolbar()
        bindProperties()
        initListeners()
        initRecycler()
        chatRoomBinder.initChatInputView(requireView().findViewById<ConstraintLayout>(R.id.v_root), this, recordAudioPermissionResult, vm as BaseChatRoomVm<BaseChatRoomState>)

        // A recreated fragment re-renders the state the view model already holds instead of
        // loading the room again.
        if (!recreated) vm.onFirstLoad() else vm.reRender()
    }

    /**
     * Enables or disables audio recording in the input depending on whether the permission was
     * granted.
     */
    override fun onAudioPermissionsResult(granted: Boolean) =
        requireView().findViewById<ChatInputWithAudioView>(R.id.v_input).enableRecordAudio(granted)

    /**
     * Detach happens before super, while requireView still returns the root that attach was given
     * in initListeners.
     */
    override fun onDestroyView() {
        keyboardListener.detach(requireView().findViewById<ConstraintLayout>(R.id.v_root))
        super.onDestroyView()
    }

    /**
     * Error shows only the error block and hides the input; Empty shows the empty block with the
     * input; Initial shows the list with the input. Any other state hides all three blocks but
     * keeps the input visible.
     */
    override fun renderInitialLoadingState(state: ChatRoomLoadState) {
        requireView().findViewById<ConstraintLayout>(R.id.v_error).setVisible(state is ChatRoomLoadState.Error)
        requireView().findViewById<RelativeLayout>(R.id.v_empty).setVisible(state is ChatRoomLoadState.Empty)
        requireView().findViewById<RecyclerView>(R.id.rv_messages).setVisible(state is ChatRoomLoadState.Initial)
        requireView().findViewById<ChatInputWithAudioView>(R.id.v_input).setVisible(state !is ChatRoomLoadState.Error)
    }

    /**
     * Always returns true, so the back press is consumed here, and leaving the screen is handed to
     * vm.exit.
     */
    override fun backPressHandled(): Boolean {
        hideKeyboard()
        vm.exit()
        return true
    }

    /**
     * Only these two events are handled here; any other event is ignored.
     */
    override fun onNewEvent(event: BaseViewEvent) {
        when (event) {
            is ChatRoomEvent.StopRecord -> {
                requireView().findViewById<RecordAudioView>(R.id.v_record_audio).stopRecord(false)
            }
            is ChatRoomEvent.ScrollMessagesToPosition -> {
                // The position comes straight from the view model, and the list jumps there
                // without animation.
                requireView().findViewById<RecyclerView>(R.id.rv_messages).scrollToPosition(event.position)
            }
        }
    }

    /**
     * The avatar and the title both hide the keyboard and then call the same view model action.
     */
    private fun initToolbar() {
        requireView().findViewById<ChatRoomToolbarView>(R.id.toolbar).findViewById<ImageView>(R.id.iv_back).setOnClickListener { backPressHandled() }
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            hideKeyboard()
            vm.onRoomAvatarClicked()
        }
        requireView().findViewById<TextView>(R.id.tv_title).setOnClickListener {
            hideKeyboard()
            vm.onRoomAvatarClicked()
        }
    }

    /**
     * with(vm) makes state refer to vm.state, and each bind attaches a callback to one state
     * property.
     */
    private fun bindProperties() = with(vm) {
        bind(state.roomAvatar) {
            // The placeholder and error image are the same group drawable, so a failed load looks
            // like an unloaded avatar.
            requireView().findViewById<ImageView>(R.id.iv_avatar).loadRemote(it) {
                addTransformation(CircleCrop())
                setErrorImage(R.drawable.ic_group_placeholder)
                setPlaceholder(R.drawable.ic_group_placeholder)
            }
        }
        bind(state.toolbarState) {
            requireView().findViewById<ChatRoomToolbarView>(R.id.toolbar).renderState(it)
        }
        bind(state.chatRoom) {
            requireView().findViewById<TextView>(R.id.tv_title).text = it.roomName
            // The call icon is shown only for support rooms; every other room type hides it
            // without keeping its space.
            requireView().findViewById<ImageView>(R.id.iv_call).visibility = if (it.type is RoomType.SupportRoom) View.VISIBLE else View.GONE
        }
        bind(state.recordTimer) {
            requireView().findViewById<RecordAudioView>(R.id.v_record_audio).updateTimerValue(it)
        }
        bind(state.audioPanelState) {
            requireView().findViewById<ChatAudioTopPanelView>(R.id.v_audio_top_panel).render(it)
        }
        // When the reply panel is visible it sits above the input, so the dividers are turned off;
        // any state other than Visible or Hidden leaves them unchanged.
        bind(state.replyMessage) {
            requireView().findViewById<ReplyMessagePanelView>(R.id.v_reply_message).render(it)
            if (it is ReplyMessageState.Visible) {
                requireView().findViewById<ChatInputWithAudioView>(R.id.v_input).showTopDivider(false)
                requireView().findViewById<RecordAudioView>(R.id.v_record_audio).showTopDivider(false)
            } else if (it is ReplyMessageState.Hidden) {
                requireView().findViewById<ChatInputWithAudioView>(R.id.v_input).showTopDivider(true)
                requireView().findViewById<RecordAudioView>(R.id.v_record_audio).showTopDivider(true)
            }
        }
    }

    /**
     * Inside with(vm), bare calls such as retry or sendMessage go to the view model.
     */
    private fun initListeners() = with(vm) {
        requireView().findViewById<MaterialButton>(R.id.btn_retry).setOnClickListener { retry() }
        requireView().findViewById<ChatRoomToolbarView>(R.id.toolbar).findViewById<ImageButton>(R.id.btn_close).setOnClickListener { onDeselectMessagesAndResetToolbarState() }
        requireView().findViewById<ChatRoomToolbarView>(R.id.toolbar).findViewById<ImageButton>(R.id.btn_reply).setOnClickListener { onReplyClick() }
        requireView().findViewById<ChatRoomToolbarView>(R.id.toolbar).findViewById<ImageButton>(R.id.btn_copy).setOnClickListener {
            onCopySelectedMessageToClipboard()
        }
        requireView().findViewById<ChatRoomToolbarView>(R.id.toolbar).findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
            onDeleteSelectedMessage()
        }
        // This pairs with the detach in onDestroyView; both use the same root view.
        keyboardListener.attach(
            requireView().findViewById<ConstraintLayout>(R.id.v_root),
            requireView().findViewById<RecyclerView>(R.id.rv_messages)
        )
        requireView().findViewById<RelativeLayout>(R.id.v_empty).setOnClickListener {
            hideKeyboard()
        }
        // After handing the text to the view model, the input is cleared and the dividers come
        // back. Clearing the view model's reply state is left to the view model.
        requireView().findViewById<ChatInputWithAudioView>(R.id.v_input).setOnSendClicked {
            sendMessage(it)
            hideReplyMessage()
        }
        requireView().findViewById<ChatInputWithAudioView>(R.id.v_input).setOnSendAttachmentClicked {
            onSelectAttachmentClicked()
        }
        // The dividers are restored here right away, then the view model is told to drop the
        // reply.
        requireView().findViewById<ReplyMessagePanelView>(R.id.v_reply_message).setOnReplyMessageCloseClicked {
            requireView().findViewById<ChatInputWithAudioView>(R.id.v_input).showTopDivider(true)
            requireView().findViewById<RecordAudioView>(R.id.v_record_audio).showTopDivider(true)
            onClearReplyMessage()
        }
        requireView().findViewById<ImageView>(R.id.iv_call).setOnClickListener {
            onCallClicked()
        }
        requireView().findViewById<ChatAudioTopPanelView>(R.id.v_audio_top_panel).setOnCloseClicked {
            onCloseAudioClicked()
        }
        requireView().findViewById<ChatAudioTopPanelView>(R.id.v_audio_top_panel).setOnPlayToggled {
            onToggleAudioClicked()
        }
    }

    /**
     * The decorator is a fragment field, so the same instance is added again to each new list when
     * the view is recreated.
     */
    private fun initRecycler() {
        requireView().findViewById<RecyclerView>(R.id.rv_messages).addItemDecoration(chatMessagesDecorator)
    }

    /**
     * Resets the input after a send: clears the text and restores both dividers, matching the
     * Hidden reply state.
     */
    private fun hideReplyMessage() {
        requireView().findViewById<ChatInputWithAudioView>(R.id.v_input).clearText()
        requireView().findViewById<ChatInputWithAudioView>(R.id.v_input).showTopDivider(true)
        requireView().findViewById<RecordAudioView>(R.id.v_record_audio).showTopDivider(true)
    }
}
