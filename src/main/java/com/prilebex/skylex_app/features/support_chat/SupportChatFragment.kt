/*
 * Runs a support chat screen on top of the shared group chat room fragment, with a scripted
 * first-visit flow placed before the regular chat. While viewModel.firstLogIn() is false,
 * afterCreate fills the list with a header and scripted support messages that arrive one by one
 * through viewModel.naomiMessages. It also keeps the bottom panel disabled and, after a delay,
 * shows quick-reply options. Picking one adds the user's choice, sends it through the view model
 * and queues two more scripted replies through initRespondMessages; the first non-empty reply sets
 * firstLogIn to true and enables the panel. Only from then on does render pass state to the base
 * class. View model events reach onNewEvent, and bound state properties drive the audio recorder,
 * the audio panel and the reply preview.
 */
package com.prilebex.skylex_app.features.support_chat

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.base.utils.dpToPx
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.insets.BottomInsetsType
import com.prilebex.skylex_app.base.insets.InsetsConsumer
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.setVisible
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.vm.BaseViewEvent
import com.prilebex.skylex_app.features.chat.base.BaseChatRoomState
import com.prilebex.skylex_app.features.chat.base.BaseChatRoomVm
import com.prilebex.skylex_app.features.chat.base.ChatRoomEvent
import com.prilebex.skylex_app.features.chat.base.ChatRoomLoadState
import com.prilebex.skylex_app.features.chat.base.group.BaseGroupChatRoomFragment
import com.prilebex.skylex_app.features.chat.controller.ChatMessagesItemDecorator
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ReplyMessageState
import com.prilebex.skylex_app.features.support_chat.controller.SupportChatHeaderController
import kotlinx.android.synthetic.main.fragment_support_chat.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.surfstudio.android.easyadapter.ItemList
import kotlin.LazyThreadSafetyMode

@Suppress("MagicNumber", "LongParameterList")
class SupportChatFragment :
    BaseGroupChatRoomFragment<SupportChatState, SupportChatVm>(R.layout.fragment_support_chat), InsetsConsumer {
    override var containerId: Int = 0
        private set
    /**
     * Set to true when a scripted welcome message is observed and again when the quick-reply delay
     * ends.
     */
    private var initRespond = false


    /**
     * Built on first access without locking, so it must be read on the main thread. The parameter
     * is the ChatRoomMode that getInstance stores, and the !! throws when the fragment was created
     * without those arguments.
     */
    override val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<SupportChatVm> {
            parametersOf(requireArguments().getParcelable<Parcelable>(ARG_CHAT_MODE)!!)
        }
    }

    private val userInteractor: UserInteractor by inject()
    /**
     * Shows the quick-reply strings set in initRespondRecyclerView and reports the chosen one
     * through onItemClicked.
     */
    private val respondAdapter: RespondMessageAdapter = RespondMessageAdapter()
    private val chatMessagesDecorator = ChatMessagesItemDecorator(chatItemsDecoratorPredicate)
    /**
     * Header item whose avatar click goes to onSupportAvatarClicked and from there to the view
     * model.
     */
    private val supportChatHeaderController =
        SupportChatHeaderController(::onSupportAvatarClicked)

    /**
     * Subtracted from keyboard insets in consumeInsets.
     */
    private val bottomBarHeight = 56.dpToPx

    /**
     * Starts with only the header. Each scripted or chosen message is inserted at index 0, ahead
     * of the earlier ones, so the header stays last and position 0, which the code scrolls to,
     * holds the newest item.
     */
    private val welcomeMessages = ItemList.create()
        .insert(0, supportChatHeaderController)

    override val chatRoomLoader: View get() = v_chat_loader

    override val rvMessages: RecyclerView get() = rv_messages

    override val navigatorKey: String = SUPPORT_CHAT_NAVIGATOR
    override val requestSelectAttachment: String = REQUEST_SELECT_ATTACHMENT
    override val requestSelectMessageAction: String = REQUEST_SELECT_MESSAGE_ACTION
    override val requestDeleteMessage: String = REQUEST_DELETE_MESSAGE

    @Suppress("UNCHECKED_CAST")
    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        super.afterCreate(savedInstanceState, recreated)
        subscribeToVmEvent(viewModel) { event -> onNewEvent(event) }
        // The scripted flow runs only until firstLogIn() turns true. Here it is false, so
        // enableBottomPanel receives false and the panel starts disabled.
        if (!viewModel.firstLogIn()) {
            easyAdapter.setItems(welcomeMessages)
            enableBottomPanel(viewModel.firstLogIn())
            initWelcomeMessage(recreated)
        }

        initListeners()
        initRecycler()
        // The cast gives the shared binder the base view model type, together with the root view,
        // this fragment and the audio permission result handler.
        chatRoomBinder.initChatInputView(
            v_root,
            this,
            recordAudioPermissionResult,
            viewModel as BaseChatRoomVm<BaseChatRoomState>,
        )
        bindProperties()

        // A new fragment starts the first load; a rebuilt view asks the view model to render its
        // kept state again.
        if (!recreated) {
            viewModel.onFirstLoad()
        } else {
            viewModel.reRender()
        }
    }

    override fun onAudioPermissionsResult(granted: Boolean) {
        v_input.enableRecordAudio(granted)
    }

    /**
     * Worked cases: Error shows v_error and hides both the list and the input; Initial or Empty
     * show the list and the input; any other state hides the list but keeps the input.
     */
    override fun renderInitialLoadingState(state: ChatRoomLoadState) {
        val isError = state is ChatRoomLoadState.Error
        v_error.setVisible(isError)
        rv_messages.setVisible(state is ChatRoomLoadState.Initial || state is ChatRoomLoadState.Empty)
        v_input.setVisible(!isError)

        if (state is ChatRoomLoadState.Empty) {
            // In the Empty state a touch on the list hides the keyboard. Returning false leaves
            // the touch unconsumed, so the list still receives it, and performClick keeps click
            // handling consistent for accessibility.
            rv_messages.setOnTouchListener { view, _ ->
                view.performClick()
                hideKeyboard()
                false
            }
        } else {
            // Removed in every other state so the keyboard-hiding touch handler does not outlive
            // the Empty state.
            rv_messages.setOnTouchListener(null)
        }
    }

    override fun onSupportAvatarClicked() {
        viewModel.onSupportAvatarClicked()
    }

    /**
     * The header is appended after the messages, keeping it at the end of the list as in
     * welcomeMessages.
     */
    override fun wrapRecyclerItems(items: ItemList, state: SupportChatState): ItemList =
        items.add(supportChatHeaderController)

    override fun onHide() {
        // Clears the holder's chat room while hidden; onShow hands control back to the view model.
        currentChatHolder.chatRoom = null
    }

    override fun onShow() {
        viewModel.onShow()
    }

    /**
     * Only keyboard insets are reduced by the bottom bar height. For example, a keyboard inset of
     * 800 px with a 168 px bar leaves 632 px; other inset types pass through unchanged.
     */
    override fun consumeInsets(insets: WindowInsetsCompat, bottomInsetsType: BottomInsetsType) =
        when (bottomInsetsType) {
            is BottomInsetsType.Keyboard ->
                insets.updateSystemWindowInsets(
                    bottom = insets.systemWindowInsetBottom - bottomBarHeight,
                )
            else -> insets
        }

    override fun onMessageLongClicked(messageId: String) {
        // no message actions in the support chat
    }

    /**
     * Other event types fall through the when and are ignored here.
     */
    override fun onNewEvent(event: BaseViewEvent) {
        when (event) {
            is ChatRoomEvent.StopRecord -> v_record_audio.stopRecord(false)
            is ChatRoomEvent.ScrollMessagesToPosition -> rv_messages.scrollToPosition(event.position)
        }
    }

    private fun bindProperties() {
        bind(viewModel.state.recordTimer) { timerValue ->
            v_record_audio.updateTimerValue(timerValue)
        }
        bind(viewModel.state.audioPanelState) { audioPanelState ->
            v_audio_top_panel.render(audioPanelState)
        }
        // The input and recorder dividers are hidden while a reply preview is visible and restored
        // when it is hidden.
        bind(viewModel.state.replyMessage) { replyMessageState ->
            v_reply_message.render(replyMessageState)

            when (replyMessageState) {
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

    private fun initListeners() {
        btn_retry.setOnClickListener { viewModel.retry() }
        // After sending, hideReplyMessage clears the input text and restores both dividers.
        v_input.setOnSendClicked {
            viewModel.sendMessage(it)
            hideReplyMessage()
        }
        v_input.setOnSendAttachmentClicked {
            viewModel.onSelectAttachmentClicked()
        }
        // Restores the dividers right away, as the Hidden branch in bindProperties does, then
        // tells the view model to clear the reply.
        v_reply_message.setOnReplyMessageCloseClicked {
            v_input.showTopDivider(true)
            v_record_audio.showTopDivider(true)
            viewModel.onClearReplyMessage()
        }
        v_audio_top_panel.setOnCloseClicked {
            viewModel.onCloseAudioClicked()
        }
        v_audio_top_panel.setOnPlayToggled {
            viewModel.onToggleAudioClicked()
        }

        button_book_consultation.setOnClickListener { bookAttorney() }
    }

    private fun initRecycler() {
        rv_messages.addItemDecoration(chatMessagesDecorator)
    }

    private fun enableBottomPanel(enable: Boolean) {
        // The views of the fragment's own layout and of its chat input. The booking button uses a
        // safe call and tolerates a missing view.
        requireView().findViewById<View>(R.id.v_audio_top_panel).isEnabled = enable
        requireView().findViewById<EditText>(R.id.et_input).isEnabled = enable
        requireView().findViewById<View>(R.id.iv_send_attachment).isEnabled = enable
        button_book_consultation?.isEnabled = enable
    }

    private fun initWelcomeMessage(recreated: Boolean) {
        // Three scripted support messages are built locally. Each has empty ids, a sender with an
        // empty id, zero time, its text from resources and the flag after the text set to true,
        // and each is wrapped as unselected.
        val messages = mutableListOf(
            SelectableData(
                Message(
                    "",
                    "",
                    MessageSender("", "Naomi"),
                    MessageTime(0L, 0),
                    requireContext().getString(R.string.welcome_support_message),
                    true,
                    MessageStatus.fromValue(0),
                    MessageType.fromValue(0),
                    emptyList(),
                    ReplyMessage(),
                ),
                false,
            ),
            SelectableData(
                Message(
                    "",
                    "",
                    MessageSender("", "Naomi"),
                    MessageTime(0L, 0),
                    requireContext().getString(R.string.legal_help_description_message),
                    true,
                    MessageStatus.fromValue(0),
                    MessageType.fromValue(0),
                    emptyList(),
                    ReplyMessage(),
                ),
                false,
            ),
            SelectableData(
                Message(
                    "",
                    "",
                    MessageSender("", "Naomi"),
                    MessageTime(0L, 0),
                    requireContext().getString(R.string.legal_help_chose_message),
                    true,
                    MessageStatus.fromValue(0),
                    MessageType.fromValue(0),
                    emptyList(),
                    ReplyMessage(),
                ),
                false,
            ),
        )

        // A rebuilt view keeps welcomeMessages and this observer, which lives as long as the
        // fragment: the script starts on the first view only, and the observer is added only
        // when none is attached, as for a new fragment instance.
        if (!recreated) viewModel.initNaomiMessages(messages)
        // Messages with empty text are not added to the list, but they still scroll the list to
        // the top and set initRespond.
        if (!viewModel.naomiMessages.hasObservers()) viewModel.naomiMessages.observe(this) { message ->
            if (message.data.text.isNotEmpty()) {
                easyAdapter.setItems(
                    welcomeMessages.insertAll(
                        0,
                        listOf(message),
                        messagesControllerProvider,
                    ),
                )
            }
            rvMessages.scrollToPosition(0)
            initRespond = true
        }

        // Runs on the fragment's lifecycleScope only while the fragment is resumed, so it waits
        // while the user is away and is cancelled when the fragment is destroyed. After 9000 ms
        // the quick replies are offered; initRespondRecyclerView itself skips them unless the
        // welcome is still pending.
        lifecycleScope.launchWhenResumed {
            delay(9000L)
            initRespond = true

            if (initRespond) {
                initRespondRecyclerView()
            }
        }
    }

    /**
     * Base rendering is skipped until the scripted flow sets firstLogIn, so view model state does
     * not replace the welcome list.
     */
    override fun render(state: SupportChatState) {
        if (viewModel.firstLogIn()) {
            super.render(state)
        }
    }

    private fun hideReplyMessage() {
        v_input.clearText()
        v_input.showTopDivider(true)
        v_record_audio.showTopDivider(true)
    }

    /**
     * The options appear only while the scripted flow is still pending and the fragment is
     * resumed; in any other state the call shows nothing.
     */
    private fun initRespondRecyclerView() {
        if (!viewModel.firstLogIn() && isResumed) {
            rv_respond_messages.visibility = View.VISIBLE
            rvMessages.scrollToPosition(0)
            val layoutManager = LinearLayoutManager(context)
            // stackFromEnd lays the options out from the bottom of their list.
            layoutManager.stackFromEnd = true
            rv_respond_messages.layoutManager = layoutManager
            rv_respond_messages.adapter = respondAdapter
            respondAdapter.setList(
                listOf(
                    requireContext().getString(R.string.family_based_immigration),
                    requireContext().getString(R.string.employment_based_immigration),
                    requireContext().getString(R.string.something_else),
                ),
            )
            // On a choice, the text is inserted at index 0 as the user's own message, sent through
            // the view model, and the options are hidden. Two scripted replies then go to
            // initRespondMessages and are also placed at the front of the messages manager in
            // reversed order, so [respond, details] becomes [details, respond] ahead of the
            // existing messages.
            respondAdapter.onItemClicked = {
                easyAdapter.setItems(
                    welcomeMessages.insertAll(
                        0,
                        listOf(
                            SelectableData(
                                Message(
                                    "",
                                    "",
                                    MessageSender(userInteractor.userInfo.id, userInteractor.userInfo.fullName),
                                    MessageTime(0L, 0),
                                    it,
                                    false,
                                    MessageStatus.fromValue(0),
                                    MessageType.fromValue(0),
                                    emptyList(),
                                    ReplyMessage(),
                                ),
                                false,
                            ),
                        ),
                        messagesControllerProvider,
                    ),
                )
                viewModel.sendMessage(it)
                rv_respond_messages.visibility = View.GONE
                val messages =
                    mutableListOf(
                        SelectableData(
                            Message(
                                "",
                                "",
                                MessageSender("", "Naomi"),
                                MessageTime(0L, 0),
                                requireContext().getString(R.string.legal_help_respond),
                                true,
                                MessageStatus.fromValue(0),
                                MessageType.fromValue(0),
                                emptyList(),
                                ReplyMessage(),
                            ),
                            false,
                        ),
                        SelectableData(
                            Message(
                                "",
                                "",
                                MessageSender("", "Naomi"),
                                MessageTime(0L, 0),
                                requireContext().getString(R.string.legal_help_provide_details),
                                true,
                                MessageStatus.fromValue(1),
                                MessageType.fromValue(0),
                                emptyList(),
                                ReplyMessage(),
                            ),
                            false,
                        ),
                    )
                viewModel.initRespondMessages(messages)

                viewModel.initRespondMessages.observe(viewLifecycleOwner) { message ->
                    if (message.data.text.isNotEmpty()) {
                        // Observed with the view lifecycle; each non-empty reply is inserted at
                        // index 0 like the welcome messages.
                        easyAdapter.setItems(
                            welcomeMessages.insertAll(
                                0,
                                listOf(message),
                                messagesControllerProvider,
                            ),
                        )
                        rvMessages.scrollToPosition(0)
                        // Ends the scripted flow: render now passes state to the base class, and
                        // initRespondRecyclerView no longer shows the options.
                        viewModel.setFirstLogIn(true)
                        enableBottomPanel(true)
                    }
                }
                viewModel.state.messagesManager.messages.addAll(0, messages.reversed())
            }
        }
    }

    companion object {
        const val TAG = "SupportChatFragment"

        /**
         * Passed to the base fragment through the overrides near the top of the class.
         */
        const val SUPPORT_CHAT_NAVIGATOR = "support_chat_navigator"
        const val REQUEST_SELECT_ATTACHMENT = "support_request_select_attachment"
        const val REQUEST_SELECT_MESSAGE_ACTION = "support_request_select_message_action"
        const val REQUEST_DELETE_MESSAGE = "support_request_delete_message"

        private const val ARG_CHAT_MODE = "arg_chat_mode"

        /**
         * The only shown way to supply ARG_CHAT_MODE, which the viewModel initializer requires.
         */
        fun getInstance(mode: ChatRoomMode): SupportChatFragment {
            val fragment = SupportChatFragment()
            fragment.arguments = bundleOf(ARG_CHAT_MODE to mode)
            return fragment
        }
    }
}
