/*
 * Runs a single chat room screen. The fragment takes a ChatRoomMode from its arguments, hands it
 * to a Koin-provided ChatRoomVm, and then links views and vm in both directions. In afterCreate it
 * subscribes to one-off vm events, binds vm state properties to views and registers click
 * listeners that forward to vm methods. It also adds the message decoration and then starts
 * loading or re-rendering. The keyboard listener is attached in initListeners and detached in
 * onDestroyView, so the two calls stay paired with the view's lifetime.
 */
package com.prilebex.skylex_app.features.chat_room

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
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
import com.prilebex.skylex_app.features.chat.base.single.BaseSingleChatRoomFragment
import com.prilebex.skylex_app.features.chat.controller.ChatMessagesItemDecorator
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ReplyMessageState
import com.prilebex.skylex_app.features.chat_room.util.ChatKeyboardListener
import kotlinx.android.synthetic.main.fragment_chat_room.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ChatRoomFragment :
    BaseSingleChatRoomFragment<ChatRoomState, ChatRoomVm>(R.layout.fragment_chat_room) {

    companion object {

        private const val ARG_CHAT_MODE = "arg_chat_mode"

        /**
         * Stores the mode under ARG_CHAT_MODE, and the vm delegate reads it back from there. A
         * fragment built without this factory has no arguments, so requireArguments throws when
         * the vm is first accessed.
         */
        fun getInstance(mode: ChatRoomMode): ChatRoomFragment {
            return ChatRoomFragment().apply {
                arguments = bundleOf(ARG_CHAT_MODE to mode)
            }
        }

        const val TAG = "ChatRoomFragment"

        /**
         * These request keys reach the base fragment only through the overrides below.
         */
        const val REQUEST_SELECT_ATTACHMENT = "request_select_attachment"
        const val REQUEST_SELECT_MESSAGE_ACTION = "request_select_message_action"
        const val REQUEST_DELETE_MESSAGE = "request_delete_message"

        const val CHAT_ROOM_NAVIGATOR = "chat_room_navigator"
    }

    override val containerId: Int = 0

    override val requestSelectAttachment: String = REQUEST_SELECT_ATTACHMENT
    override val requestDeleteMessage: String = REQUEST_DELETE_MESSAGE
    override val requestSelectMessageAction: String = REQUEST_SELECT_MESSAGE_ACTION
    override val navigatorKey: String = CHAT_ROOM_NAVIGATOR

    /**
     * The parcelable is cast back to ChatRoomMode and passed to Koin as the vm's parameter. The vm
     * is created lazily on first access, which happens in afterCreate.
     */
    private val vm: ChatRoomVm by viewModel {
        parametersOf(requireArguments().getParcelable<Parcelable>(ARG_CHAT_MODE) as ChatRoomMode)
    }

    override val viewModel: ChatRoomVm
        get() = vm

    override val chatRoomLoader: View
        get() = v_chat_loader

    override val rvMessages: RecyclerView
        get() = rv_messages

    /**
     * Built when the fragment is constructed, using the predicate supplied by the base fragment.
     * It is attached to rv_messages in initRecycler.
     */
    private val chatMessagesDecorator = ChatMessagesItemDecorator(chatItemsDecoratorPredicate)
    private val keyboardListener = ChatKeyboardListener()

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        super.afterCreate(savedInstanceState, recreated)
        // Subscribing before the load calls below lets events emitted while loading reach
        // onNewEvent.
        subscribeToVmEvent(vm, ::onNewEvent)

        initToolbar()
        bindProperties()
        initListeners()
        initRecycler()

        // The unchecked cast widens ChatRoomVm to the base vm type that the input binder expects.
        @Suppress("UNCHECKED_CAST")
        chatRoomBinder.initChatInputView(
            v_root,
            this,
            recordAudioPermissionResult,
            vm as BaseChatRoomVm<BaseChatRoomState>
        )

        // On first creation the vm loads the room. On recreation it only re-renders its current
        // state into the new views.
        if (!recreated) {
            vm.onFirstLoad()
        } else {
            vm.reRender()
        }

        button_book_consultation.setOnClickListener {
            bookAttorney()
        }
    }

    /**
     * Receives the audio permission result from the base fragment. A denial leaves recording
     * disabled in the input view.
     */
    override fun onAudioPermissionsResult(granted: Boolean) {
       v_input.enableRecordAudio(granted)
    }

    /**
     * Detaching before super releases v_root while the view still exists.
     */
    override fun onDestroyView() {
        keyboardListener.detach(v_root)
        super.onDestroyView()
    }

    /**
     * Traced cases: Initial shows the list and input. Empty shows v_empty and input and hides the
     * list. Error shows only v_error. Any other state hides the list and both placeholders and
     * keeps the input.
     */
    override fun renderInitialLoadingState(state: ChatRoomLoadState) {
        v_error.setVisible(state is ChatRoomLoadState.Error)
        v_empty.setVisible(state is ChatRoomLoadState.Empty)
        rv_messages.setVisible(state is ChatRoomLoadState.Initial)
        v_input.setVisible(state !is ChatRoomLoadState.Error)
    }

    /**
     * Returns true in every case, so default back handling never runs and leaving the screen is up
     * to vm.exit.
     */
    override fun backPressHandled(): Boolean {
        hideKeyboard()
        vm.exit()
        return true
    }

    override fun onNewEvent(event: BaseViewEvent) {
        // Events other than these two are ignored here.
        when (event) {
            is ChatRoomEvent.StopRecord -> v_record_audio.stopRecord(false)
            is ChatRoomEvent.ScrollMessagesToPosition -> {
                rv_messages.scrollToPosition(event.position)
            }
        }
    }

    private fun initToolbar() {
        with(toolbar) {
            // The toolbar arrow goes through backPressHandled, so it acts the same as system back.
            findViewById<ImageView>(R.id.iv_back).setOnClickListener { backPressHandled() }
            // Avatar and title taps both hide the keyboard and make the same vm call.
            iv_avatar.setOnClickListener {
                hideKeyboard()
                vm.onRoomAvatarClicked()
            }
            tv_title.setOnClickListener {
                hideKeyboard()
                vm.onRoomAvatarClicked()
            }
        }
    }

    private fun bindProperties() {
        with(vm.state) {
            bind(this@ChatRoomFragment, roomAvatar) { avatarUrl ->
                iv_avatar.loadRemote(avatarUrl) {
                    addTransformation(CircleCrop())
                    setErrorImage(R.drawable.ic_avatar_placeholder)
                    setPlaceholder(R.drawable.ic_avatar_placeholder)
                }

            }
            bind(this@ChatRoomFragment, toolbarState) { toolbarState ->
                toolbar.renderState(toolbarState)
            }
            bind(this@ChatRoomFragment, chatRoom) { chatRoom ->
                tv_title.text = chatRoom.roomTitle

                // A null isAttorney counts as not an attorney in both checks. Example: the current
                // user has null and another user has true, so the button becomes visible.
                val isUserAttorney = chatRoom.currentUser.isAttorney ?: false
                val someoneIsAttorney = chatRoom.users.any {
                    it.isAttorney == true
                }

                if (!isUserAttorney && someoneIsAttorney) {
                    button_book_consultation.visibility = View.VISIBLE

                }
            }

            bind(this@ChatRoomFragment, recordTimer) { file ->
                v_record_audio.updateTimerValue(file)
            }

            bind(this@ChatRoomFragment, audioPanelState) { audioPlayerState ->
                v_audio_top_panel.render(audioPlayerState)
            }

            // While a reply is visible, both input dividers are hidden. They are restored when the
            // reply is hidden.
            bind(this@ChatRoomFragment, replyMessage) { replyState ->
                v_reply_message.render(replyState)
                when(replyState) {
                    is ReplyMessageState.Visible -> {
                        v_input.showTopDivider(false)
                        v_record_audio.showTopDivider(false)
                    }
                    is ReplyMessageState.Hidden -> {
                        v_input.showTopDivider(true)
                        v_record_audio.showTopDivider(true)
                    }
                }
            }
        }
    }

    private fun initListeners() {
        btn_retry.setOnClickListener { vm.retry() }
        // After the text goes to the vm, hideReplyMessage clears the input and restores the
        // dividers.
        v_input.setOnSendClicked { message ->
            vm.sendMessage(message)
            hideReplyMessage()
        }
        v_input.setOnSendAttachmentClicked { vm.onSelectAttachmentClicked() }
        // Closing the reply restores the dividers locally and also clears the reply in the vm.
        v_reply_message.setOnReplyMessageCloseClicked {
            v_input.showTopDivider(true)
            v_record_audio.showTopDivider(true)
            vm.onClearReplyMessage()
        }

        iv_call.setOnClickListener {
            hideKeyboard()
            vm.onCallClicked()
        }

        iv_video_call.setOnClickListener {
            hideKeyboard()
            vm.onVideoCallClicked()
        }

        // These buttons in the selection toolbar forward to the vm's actions on selected messages.
        toolbar.findViewById<ImageButton>(R.id.btn_close).setOnClickListener { vm.onDeselectMessagesAndResetToolbarState() }
        toolbar.findViewById<ImageButton>(R.id.btn_reply).setOnClickListener { vm.onReplyClick() }
        toolbar.findViewById<ImageButton>(R.id.btn_copy).setOnClickListener { vm.onCopySelectedMessageToClipboard() }
        toolbar.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener { vm.onDeleteSelectedMessage() }
        // Watches v_root together with rv_messages. The matching detach is in onDestroyView.
        with(keyboardListener) {
            attach(v_root, rv_messages)
        }

        // Tapping the empty placeholder only dismisses the keyboard.
        v_empty.setOnClickListener {
            hideKeyboard()
        }

        // The audio panel's close and play controls only notify the vm. The panel then redraws
        // through the audioPanelState binding.
        v_audio_top_panel.setOnCloseClicked { vm.onCloseAudioClicked() }
        v_audio_top_panel.setOnPlayToggled { vm.onToggleAudioClicked() }
    }

    private fun initRecycler() {
        // The decorator instance is shared for the fragment's lifetime and added to the current
        // list view here.
        rv_messages.addItemDecoration(chatMessagesDecorator)
    }

    /**
     * Besides restoring the dividers, this also clears the typed text. It runs after a send.
     */
    private fun hideReplyMessage() {
        v_input.clearText()
        v_input.showTopDivider(true)
        v_record_audio.showTopDivider(true)
    }
}
