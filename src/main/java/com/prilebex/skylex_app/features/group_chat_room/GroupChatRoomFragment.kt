/*
 * Runs the group chat screen: it builds its view model from a chat mode stored in the fragment
 * arguments, renders that view model's observable state into the toolbar, message list, input and
 * audio views, and forwards clicks back to it as calls. In afterCreate, setup runs in a fixed
 * order: base setup, the event subscription, toolbar clicks, state bindings, listeners, list
 * decoration, chat input setup, and then either a first load or a re-render. The keyboard listener
 * is attached during listener setup and detached in onDestroyView, so the two must stay paired.
 */
package com.prilebex.skylex_app.features.group_chat_room

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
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
import kotlinx.android.synthetic.main.fragment_group_chat_room.*
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class GroupChatRoomFragment(
) : BaseGroupChatRoomFragment<GroupChatRoomState, GroupChatRoomVm>(R.layout.fragment_group_chat_room) {

    /**
     * These expose the companion's request keys to the base fragment through its abstract members.
     */
    override val requestSelectAttachment = REQUEST_SELECT_ATTACHMENT
    override val requestDeleteMessage = REQUEST_DELETE_MESSAGE
    override val requestSelectMessageAction = REQUEST_SELECT_MESSAGE_ACTION

    companion object {
        const val TAG = "GroupChatRoomFragment"
        const val GROUP_CHAT_ROOM_NAVIGATOR = "group_chat_room_navigator"
        private const val ARG_CHAT_MODE = "arg_chat_mode"
        const val REQUEST_SELECT_ATTACHMENT = "request_select_attachment"
        const val REQUEST_DELETE_MESSAGE = "request_delete_message"
        const val REQUEST_SELECT_MESSAGE_ACTION = "request_select_message_action"

        /**
         * The mode is stored under ARG_CHAT_MODE, and the lazy vm reads it from there. An instance
         * created without this factory throws on its first vm access, either from requireArguments
         * or from the non-null assertion.
         */
        fun getInstance(mode: ChatRoomMode) =
            GroupChatRoomFragment().apply {
                arguments = bundleOf(ARG_CHAT_MODE to mode)
            }
    }

    override val navigatorKey: String
        get() = GROUP_CHAT_ROOM_NAVIGATOR

    override val containerId = 0
    /**
     * NONE skips synchronization, so the first access must happen on a single thread. The
     * parcelable mode is handed to Koin as the view model's constructor parameter.
     */
    private val vm by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<GroupChatRoomVm> {
            parametersOf(requireArguments().getParcelable<Parcelable>(ARG_CHAT_MODE)!!)
        }
    }

    override val viewModel: GroupChatRoomVm
        get() = vm

    override val chatRoomLoader: View
        get() = v_chat_loader

    override val rvMessages: RecyclerView
        get() = rv_messages

    /**
     * The decorator is built at construction with the base class's predicate and is attached to
     * the list in initRecycler.
     */
    private val chatMessagesDecorator = ChatMessagesItemDecorator(chatItemsDecoratorPredicate)
    private val keyboardListener = ChatKeyboardListener()

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        Log.d("my_tag_screen", "afterCreate: group")
        super.afterCreate(savedInstanceState, recreated)
        subscribeToVmEvent(vm, ::onNewEvent)
        initToolbar()
        bindProperties()
        initListeners()
        initRecycler()
        chatRoomBinder.initChatInputView(
            v_root,
            this,
            recordAudioPermissionResult,
            vm as BaseChatRoomVm<BaseChatRoomState>
        )
        // A fresh screen asks the view model to load. A recreated one only re-renders the state it
        // already holds, so no second load is triggered.
        if (!recreated) vm.onFirstLoad() else vm.reRender()
    }

    /**
     * The permission outcome decides whether the input offers audio recording.
     */
    override fun onAudioPermissionsResult(granted: Boolean) {
        v_input.enableRecordAudio(granted)
    }

    override fun onDestroyView() {
        // Detaching here, before super, pairs with the attach in initListeners while v_root is
        // still reachable.
        keyboardListener.detach(v_root)
        super.onDestroyView()
    }

    /**
     * Error shows v_error and hides the list and the input. Empty shows v_empty and hides the list
     * but keeps the input. Initial shows only the list. Any other state hides all three panels and
     * leaves the input visible.
     */
    override fun renderInitialLoadingState(state: ChatRoomLoadState) {
        val isError = state is ChatRoomLoadState.Error
        v_error.setVisible(isError)
        v_empty.setVisible(state is ChatRoomLoadState.Empty)
        rv_messages.setVisible(state is ChatRoomLoadState.Initial)

        v_input.setVisible(!isError)
    }

    /**
     * The method always returns true, so the back press is consumed here and leaving the screen is
     * left to vm.exit.
     */
    override fun backPressHandled(): Boolean {
        hideKeyboard()
        vm.exit()
        return true
    }

    /**
     * Event types not matched here are ignored by this fragment.
     */
    override fun onNewEvent(event: BaseViewEvent) {
        when (event) {
            is ChatRoomEvent.StopRecord -> v_record_audio.stopRecord(false)
            is ChatRoomEvent.ScrollMessagesToPosition -> rv_messages.scrollToPosition(event.position)
        }
    }

    private fun initToolbar() {
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener { backPressHandled() }
        // The avatar and the title both hide the keyboard first and then trigger the same view
        // model action.
        iv_avatar.setOnClickListener {
            hideKeyboard()
            vm.onRoomAvatarClicked()
        }
        tv_title.setOnClickListener {
            hideKeyboard()
            vm.onRoomAvatarClicked()
        }
    }

    private fun bindProperties() {
        bind(vm.state.roomAvatar) { url ->
            iv_avatar.loadRemote(url) {
                addTransformation(CircleCrop())
                setErrorImage(R.drawable.ic_group_placeholder)
                setPlaceholder(R.drawable.ic_group_placeholder)
            }
        }
        bind(vm.state.toolbarState) { state -> toolbar.renderState(state) }
        bind(vm.state.chatRoom) {
            tv_title.text = it.roomName
            // The call button appears only for support rooms.
            iv_call.isVisible = it.type is RoomType.SupportRoom
        }
        bind(vm.state.recordTimer) {
            v_record_audio.updateTimerValue(it)
        }
        bind(vm.state.audioPanelState) { state ->
            v_audio_top_panel.render(state)
        }
        // Visible hides the input and recorder dividers so the reply panel sits flush. Hidden
        // restores them. Any other state leaves both untouched.
        bind(vm.state.replyMessage) { state ->
            v_reply_message.render(state)
            if (state is ReplyMessageState.Visible) {
                v_input.showTopDivider(false)
                v_record_audio.showTopDivider(false)
            } else if (state is ReplyMessageState.Hidden) {
                v_input.showTopDivider(true)
                v_record_audio.showTopDivider(true)
            }
        }
    }

    private fun initListeners() {
        btn_retry.setOnClickListener {
            vm.retry()
        }

        // These toolbar buttons act on the current message selection, and close clears that
        // selection.
        toolbar.findViewById<ImageButton>(R.id.btn_close).setOnClickListener { vm.onDeselectMessagesAndResetToolbarState() }
        toolbar.findViewById<ImageButton>(R.id.btn_reply).setOnClickListener { vm.onReplyClick() }
        toolbar.findViewById<ImageButton>(R.id.btn_copy).setOnClickListener { vm.onCopySelectedMessageToClipboard() }
        toolbar.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener { vm.onDeleteSelectedMessage() }
        keyboardListener.attach(v_root, rv_messages)
        v_empty.setOnClickListener { hideKeyboard() }
        // After sending, the input text is cleared and the dividers are restored.
        v_input.setOnSendClicked {
            vm.sendMessage(it)
            hideReplyMessage()
        }
        v_input.setOnSendAttachmentClicked { vm.onSelectAttachmentClicked() }
        // The dividers are restored right away, matching the Hidden branch of the replyMessage
        // binding, before the view model clears the reply.
        v_reply_message.setOnReplyMessageCloseClicked {
            v_input.showTopDivider(true)
            v_record_audio.showTopDivider(true)
            vm.onClearReplyMessage()
        }
        iv_call.setOnClickListener { vm.onCallClicked() }
        v_audio_top_panel.setOnCloseClicked { vm.onCloseAudioClicked() }
        v_audio_top_panel.setOnPlayToggled { vm.onToggleAudioClicked() }
    }

    private fun initRecycler() = with(rv_messages) {
        addItemDecoration(chatMessagesDecorator)
    }

    /**
     * Despite its name, this method leaves v_reply_message alone; it only empties the input and
     * shows both top dividers again.
     */
    private fun hideReplyMessage() {
        v_input.clearText()
        v_input.showTopDivider(true)
        v_record_audio.showTopDivider(true)
    }
}
