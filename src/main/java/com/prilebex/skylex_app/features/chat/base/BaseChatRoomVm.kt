/*
 * Backs a chat room screen. It resolves a ChatRoom from the ChatRoomMode and loads the room's
 * users so attorney flags can be copied onto them. It then loads the first messages and keeps the
 * state up to date from live streams of new, deleted and updated messages and of room changes.
 * Message actions go to BaseMessageActionsManager. Audio recording and playback go to holders
 * keyed by scopeId, and those subscriptions start only when scopeId is assigned. Every state
 * change is followed by render().
 */
package com.prilebex.skylex_app.features.chat.base

import android.content.Context
import com.example.i_upload.FileDownloadingProgressChannel
import com.prilebex.base.errors.GetChatRoomInfoError
import com.prilebex.base.errors.RecordAudioError
import com.prilebex.base.errors.ShortAudioMessage
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.doOnSuccess
import com.prilebex.base.utils.forceSet
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapOnSuccess
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.calendly.Consultation
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.messages.MessageUpdateInfo
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_audio_record.utils.RecordResultEvent
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_avatars.AvatarsInteractor
import com.prilebex.i_calendly.CalendarInteractor
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_chat_rooms.helper.ChatRoomMatchHelper
import com.prilebex.i_messages.MessagesInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.StartIntentHelper
import com.prilebex.skylex_app.base.utils.audio.AudioPlayProgressChannel
import com.prilebex.skylex_app.base.utils.audio.PlayAudioRequest
import com.prilebex.skylex_app.base.utils.audio.PlayerState
import com.prilebex.skylex_app.base.utils.ext.getFormatMillisecondsDurationToString
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat.data.CurrentChatRoomHolder
import com.prilebex.skylex_app.features.chat.data.ReplyMessageState
import com.prilebex.skylex_app.features.chat.dialog.book_consultation.BookConsultationScreen
import com.prilebex.skylex_app.features.chat.utils.AttachmentClickedHelper
import com.prilebex.skylex_app.features.chat.utils.AudioPlayerHolder
import com.prilebex.skylex_app.features.chat.utils.AudioRecordHolder
import com.prilebex.skylex_app.features.chat.utils.BaseMessageActionsManager
import com.prilebex.skylex_app.features.chat.utils.ToolbarActionsFactory
import com.prilebex.skylex_app.features.deeplink.BaseDeepLinkHandler
import com.prilebex.skylex_app.features.notifications.manager.SkylexNotificationManager
import com.prilebex.skylex_app.features.select_file.SelectFileTypeScreen
import com.prilebex.skylex_app.features.select_file.utils.SelectFileLaunchMode
import com.prilebex.skylex_app.view.AudioPanelState
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.core.context.KoinContextHandler
import org.koin.core.inject

/**
 * S is the concrete room state. The request strings are the result keys passed to the attachment
 * picker, the delete confirmation and the message action dialogs.
 */
abstract class BaseChatRoomVm<S : BaseChatRoomState>(
    override val state: S,
    internal val chatMode: ChatRoomMode,
    private val routerName: String,
    private val requestSelectAttachment: String,
    private val requestDeleteMessage: String,
    private val requestSelectMessageAction: String,
) : BaseVm<S>() {

    /**
     * Read through a getter, so each access asks ciceroneHolder for the router named routerName
     * and creates it when absent.
     */
    private val chatRoomRouter: GlobalRouter
        get() = ciceroneHolder.getOrCreateRouter(routerName)
    protected val chatRoomsInteractor: ChatRoomsInteractor by inject()
    protected val userInteractor: UserInteractor by inject()
    val avatarsInteractor: AvatarsInteractor by inject()
    private val fileDownloadingChannel: FileDownloadingProgressChannel by inject()
    private val msgsInteractor: MessagesInteractor by inject()
    private val startIntentHelper: StartIntentHelper by inject()
    private val appContext: Context by inject()
    private val notificationManager: SkylexNotificationManager by inject()
    private val currentChatRoomHolder: CurrentChatRoomHolder by inject()
    internal val chatRoomMatchHelper: ChatRoomMatchHelper by inject()
    private val calendarInteractor: CalendarInteractor by inject()
    private val authInteractor: AuthInteractor by inject()
    /**
     * Declared before messageActionManager because Kotlin runs property initializers in
     * declaration order. If it were moved below, the manager would receive an uninitialized
     * handler.
     */
    private val deepLinkHandler: BaseDeepLinkHandler = BaseDeepLinkHandler(
        this,
        router,
        "https://links.example/",
    )
    /**
     * stateProvider is a function reference, so the manager reads the current state at call time.
     * chatRoomRouter, by contrast, is resolved once, here.
     */
    private val messageActionManager = BaseMessageActionsManager(
        deepLinkHandler = deepLinkHandler,
        startIntentHelper = startIntentHelper,
        stateProvider = this::state,
        chatRoomRouter = chatRoomRouter,
        toolbarActionsFactory = ToolbarActionsFactory(),
        messageController = messageController,
        msgsInteractor = msgsInteractor,
        dispatchersProvider = dispatchers,
        attachmentClickHelper = AttachmentClickedHelper(
            stateProvider = this::state,
            router = router,
        )
    )
    /**
     * The jobs start as fresh Job() placeholders so the first cancel() in each subscribe method
     * has something to cancel. Each subscribe method replaces its job, so only one collector per
     * stream stays alive.
     */
    private var audioChannelJob: Job = Job()
    private var audioRecordJob: Job = Job()
    private var audioRecordTimerJob: Job = Job()
    private var newMsgsJob: Job = Job()
    private var deletedMsgsJob: Job = Job()
    private var updatedMsgsJob: Job = Job()
    private var chatRoomUpdateJob: Job = Job()
    /**
     * Nullable, unlike the other jobs. Null means the download subscription has never started, and
     * subscribeToFileDownloadedEvent checks it before launching again.
     */
    private var fileDownloadedJob: Job? = null
    /**
     * Users loaded from the remote source. It supplies reply sender names and the isLawyer flag
     * copied to room users. getChatRoomInfo and matchChatRoomUsers overwrite it.
     */
    internal var originalUsersInfo: List<UserInfo> = listOf()

    /**
     * Assigning the value triggers onScopeCreated. The audio holders and the Koin scope lookup in
     * subscribeToAudioChannel are all keyed by it, so it has to be set before any audio call.
     */
    var scopeId: String = ""
        set(value) {
            field = value
            onScopeCreated()
        }

    /**
     * Runs after the property initializers above, while scopeId is still empty, so only the room
     * load and the timer reset happen here. Audio subscriptions wait for the scopeId setter.
     */
    init {
        initChatRoom()
        // Shows 0 ms formatted as a duration, so the timer has text before any recording starts.
        state.recordTimer.post(0L.getFormatMillisecondsDurationToString())
    }

    open fun onRoomAvatarClicked() {
    }

    override fun onCleared() {
        releaseAudioResources()
        super.onCleared()
    }

    fun reRender() {
        render()
    }

    /**
     * Reloads the whole room, not just the messages, after a 500 ms pause.
     */
    fun retry() {
        initChatRoom(withDelay = true)
    }

    /**
     * Called from the scopeId setter. Overrides that add work should keep calling super, or audio
     * progress, record results and the timer will not reach the state.
     */
    open fun onScopeCreated() {
        subscribeToAudioChannel()
        subscribeToAudionRecordResult()
        subscribeToAudionRecordTimer()
    }

    fun onStart() {
        // Does nothing until a first load has produced roomInfo. After that it marks the room as
        // current, clears its notifications and reloads it after 500 ms.
        val chatRoom = state.roomInfo ?: return
        currentChatRoomHolder.chatRoom = chatRoom
        notificationManager.deleteChatRoomNotifications(chatRoom.roomId)
        initChatRoom(withDelay = true)
    }

    /**
     * The message goes out in a coroutine, so a failure of the send is not reported here.
     */
    fun sendMessage(message: String) {
        val chatRoom = state.roomInfo ?: return
        // The reply's sender name is replaced by the fullName from originalUsersInfo when the
        // sender is found there. Otherwise the name already stored in the reply is kept.
        val replyMessage = state.visibleReplyMessage
            ?.let { originReply ->
                val senderName = getOriginalSenderName(originReply.senderId)
                originReply.copy(
                    senderName = senderName ?: originReply.senderName
                )
            }
        // The reply panel is hidden before the send is launched, so it closes at once. The reply
        // to send was already captured above.
        state.replyMessage.post(ReplyMessageState.Hidden)
        launch {
            msgsInteractor.sendMessage(
                chatRoom = chatRoom,
                message = message,
                messageType = MessageType.Default,
                notificationType = chatMode.chatType.toNotificationType(),
                replyMessage = replyMessage,
            )
        }
    }

    /**
     * A file that no longer exists on disk is not sent. The user sees a toast and the path is
     * logged.
     */
    fun onFileSelected(file: File) {
        if (file.exists()) {
            onAttachmentSelected(file)
        } else {
            messageController.showToast(R.string.chat_messages_attachment_error)
            SkylexLog.log("file: ${file.absolutePath} not exists")
        }
    }

    fun onSelectAttachmentClicked() {
        chatRoomRouter.openDialog(
            SelectFileTypeScreen(SelectFileLaunchMode.SelectAnyFile, requestSelectAttachment)
        )
    }

    fun onMessageLinkClicked(link: String) {
        messageActionManager.onMessageLinkClicked(link) {
            showErrorMessage(it)
        }
    }

    fun onMessageLongClicked(messageId: String) {
        // The manager gets the render call as a callback, so the toolbar and selection changes it
        // makes become visible.
        messageActionManager.onMessageLongClicked(messageId) { render() }
    }

    fun onDeleteMessageClicked(messageId: String) {
        messageActionManager.onDeleteMessageClicked(
            requestDeleteMessage = requestDeleteMessage,
            messageId = messageId,
            action = { render() },
        )
    }

    fun onCopyMessageToClipboard(messageId: String) {
        messageActionManager.onCopyMessageToClipboard(appContext, messageId)
    }

    fun onDeleteSelectedMessage() {
        messageActionManager.onDeleteSelectedMessage(
            requestDeleteMessage, { render() }
        )
    }

    fun onCopySelectedMessageToClipboard() {
        messageActionManager.onCopySelectedMessageToClipboard(
            appContext = appContext,
            action = { render() },
        )
    }

    fun onDeselectMessagesAndResetToolbarState() {
        messageActionManager.onDeselectMessagesAndResetToolbarState(
            action = { render() }
        )
    }

    /**
     * This view model is passed as the coroutine scope, so the deletion is cancelled together with
     * it.
     */
    fun onDeleteMessageConfirmed(messageId: String) {
        messageActionManager.onDeleteMessageConfirmed(
            parentScope = this,
            messageId = messageId,
            action = { render() },
            onError = { error -> showErrorMessage(error) },
        )
    }

    fun onIncomingAttachmentClicked(messageId: String) {
        messageActionManager.onIncomingAttachmentClicked(messageId)
    }

    fun onMessageClicked(messageId: String) {
        messageActionManager.onMessageClicked(
            requestKey = requestSelectMessageAction,
            messageId = messageId,
        )
    }

    fun onStopUploadingClicked(messageId: String, roomId: String) {
        messageActionManager.onStopUploadingClicked(
            appContext = appContext,
            messageId = messageId,
            roomId = roomId,
            parentScope = this,
            action = { render() },
            onError = { error -> showErrorMessage(error) },
        )
    }

    /**
     * Starting runs in a coroutine, while stop and cancel below are plain calls. All three act on
     * the recorder registered for scopeId.
     */
    fun startRecordAudio() {
        launch {
            AudioRecordHolder.startRecording(scopeId)
        }
    }

    fun stopRecordAudio() {
        AudioRecordHolder.stopRecording(scopeId)
    }

    fun cancelRecordAudio() {
        AudioRecordHolder.cancelRecording(scopeId)
    }

    /**
     * Only pauses playback when the view goes. The player and recorder are released later, in
     * onFragmentDestroyed or onCleared.
     */
    fun onViewDestroyed() {
        AudioPlayerHolder.pause(scopeId)
    }

    fun onFragmentDestroyed() {
        releaseAudioResources()
    }

    fun onPlayAudio(info: PlayAudioRequest) {
        AudioPlayerHolder.play(scopeId, info)
    }

    fun onToggleAudioClicked() {
        AudioPlayerHolder.toggleActiveState(scopeId)
    }

    fun onCloseAudioClicked() {
        AudioPlayerHolder.stopAudio(scopeId)
    }

    /**
     * The selected message is captured before the selection is cleared, so the reply still targets
     * it after the toolbar resets.
     */
    fun onReplyClick() {
        state.selectedMessage
            ?.let { selectedMessage ->
                messageActionManager.onDeselectMessagesAndResetToolbarState(
                    action = { render() }
                )
                onReplyToMessage(selectedMessage.id)
            }
    }

    fun onReplyToMessage(messageId: String) {
        state.getMessageById(messageId)
            ?.let { message ->
                val canReply = state.roomInfo?.isDefaultRoom?.not() ?: false
                state.replyMessage.post(
                    ReplyMessageState.Visible(
                        canReply,
                        createReplyMessage(message),
                    )
                )
            }
    }

    fun onClearReplyMessage() {
        state.replyMessage.post(ReplyMessageState.Hidden)
    }

    fun showReplyMessage(messageId: String) {
        // A negative position means the message is not in the loaded list, and no scroll event is
        // sent.
        val pos = state.getMessagePositionById(messageId)
        if (pos >= 0) {
            sendEvent(ChatRoomEvent.ScrollMessagesToPosition(pos))
        }
    }

    fun bookConsultationClicked(index: Int) {
        // The list index is passed directly as the consultation id. The call is not suspended, so
        // no result or error comes back here.
        calendarInteractor.createConsultation(
            roomId = state.gerRoomId(),
            userId = userInteractor.userInfo.id,
            consultationId = index
        )
    }

    /**
     * The loading indicator shows until the request ends. On success the plans are stored and
     * isConsultationsLoaded turns true. On error it turns false and onError handles the error.
     */
    fun fetchConsultationPlans() {
        state.loadingState.post(LoadingState.Loading)
        render()
        launch {
            val result = calendarInteractor.fetchConsultationPlans()
            result.handleResultWithError(
                { consultations ->
                    state.consultations = consultations.data
                    state.isConsultationsLoaded.post(true)
                    state.loadingState.post(LoadingState.None)
                    render()
                },
                { error ->
                    state.isConsultationsLoaded.post(false)
                    state.loadingState.post(LoadingState.None)
                    onError(error)
                }
            )
        }
    }

    fun onFirstLoad() {
    }

    fun openBookConsultationDialog(consultations: List<Consultation>) {
        chatRoomRouter.openDialog(
            BookConsultationScreen(consultations)
        )
    }

    fun openWebLink(link: String) {
        startIntentHelper.openWebLink(
            link,
            errorAction = { showErrorMessage(it) },
        )
    }

    /**
     * Resolves the room according to chatMode. FromRoom succeeds at once. The other three modes
     * each make one remote call and turn a missing room or user into GetChatRoomInfoError.
     */
    open suspend fun getChatRoomInfo(): RequestResult<ChatRoom> {
        return when (chatMode) {
            is ChatRoomMode.FromRoom -> RequestResult.Success(chatMode.room)
            is ChatRoomMode.FromRoomId -> {
                // The lookup can succeed with a null room. That case is converted to
                // GetChatRoomInfoError, so callers only see a room or an error.
                chatRoomsInteractor.getRoomInfo(chatMode.roomId)
                    .map { room ->
                        room?.let {
                            RequestResult.Success(it)
                        } ?: RequestResult.Error(GetChatRoomInfoError())
                    }
            }
            is ChatRoomMode.FromUserId -> {
                // Only the first loaded user is kept. If none come back, listOfNotNull leaves
                // originalUsersInfo empty and the result is GetChatRoomInfoError.
                userInteractor.loadRemoteUsersByIds(listOf(chatMode.userId))
                    .mapResult { users ->
                        users.firstOrNull()
                    }
                    .map { user ->
                        originalUsersInfo = listOfNotNull(user)
                        // Runs after originalUsersInfo is set, so the flag mapping that follows in
                        // initChatRoom already has this user's data.
                        createChatRoomForUser(user)
                    }
            }

            is ChatRoomMode.FromUsersIds -> {
                // Unlike FromUserId, the whole loaded list is kept as originalUsersInfo.
                userInteractor.loadRemoteUsersByIds(chatMode.usersIds)
                    .map { users ->
                        originalUsersInfo = users
                        createSupportChatRoom(users)
                    }
            }
        }
    }

    /**
     * Called after each successful room load. Subclasses can override it to fetch the avatar once
     * state.chatRoom is posted.
     */
    open fun loadRoomAvatar() {
        //nothing
    }

    /**
     * A null user fails without a remote call. A UserToUser chat creates a Default room, and any
     * other chat type creates a SupportRoom.
     */
    private suspend fun createChatRoomForUser(info: UserInfo?): RequestResult<ChatRoom> {
        if (info == null) return RequestResult.Error(GetChatRoomInfoError())
        return chatRoomsInteractor.createChatRoomIfNeeded(
            info,
            if (chatMode.chatType is ChatType.UserToUser) RoomType.Default
            else RoomType.SupportRoom,
        ).orChatRoomInfoError()
    }

    /**
     * Passes the whole list through; a missing room becomes GetChatRoomInfoError.
     */
    private suspend fun createSupportChatRoom(list: List<UserInfo>): RequestResult<ChatRoom> {
        return chatRoomsInteractor.createSupportChatRoomIfNeeded(list).orChatRoomInfoError()
    }

    /**
     * Turns a successful null room into GetChatRoomInfoError. Errors that were already there pass
     * through map unchanged.
     */
    private suspend fun RequestResult<ChatRoom?>.orChatRoomInfoError(): RequestResult<ChatRoom> =
        map { room ->
            room?.let { RequestResult.Success(it) } ?: RequestResult.Error(GetChatRoomInfoError())
        }

    /**
     * Refreshes originalUsersInfo from every user id in the room, but only when the load succeeds.
     * On failure the earlier list stays in place. Contact matching runs either way.
     */
    private suspend fun matchChatRoomUsers(room: ChatRoom): ChatRoom {
        val uids = room.users.map { it.id }
        userInteractor.loadRemoteUsersByIds(uids).doOnSuccess {
            originalUsersInfo = it
        }
        return chatRoomMatchHelper.matchRoomAndContacts(room)
    }

    /**
     * Shows the initial loading state and then chains the room lookup and user matching. The order
     * after success matters: mapUsersForAttorney needs the originalUsersInfo that
     * matchChatRoomUsers just set, and the message load reads state.roomInfo, so the room is
     * posted first.
     */
    private fun initChatRoom(withDelay: Boolean = false) {
        state.initialLoadState = ChatRoomLoadState.Initial
        state.loading = LoadingState.Loading
        render()
        launch {
            // The 500 ms delay is used by retry and onStart, not by the load started from init.
            if (withDelay) delay(500)
            getChatRoomInfo().mapResult { room -> matchChatRoomUsers(room) }.handleResultWithError(
                { success ->
                    val chatRoom = success.data
                    mapUsersForAttorney(chatRoom)
                    state.chatRoom.post(chatRoom)
                    // Called on every successful load. It returns early while its collector is
                    // still active, so repeated loads do not add duplicate download listeners.
                    subscribeToFileDownloadedEvent()
                    subscribeToChatRoomUpdate()
                    loadRoomAvatar()
                    loadInitialMessages()
                },
                { error ->
                    state.initialLoadState = ChatRoomLoadState.Error
                    state.loading = LoadingState.None
                    render()
                    showErrorMessage(error)
                }
            )
        }
    }

    /**
     * Unlike sendMessage, the reply is sent with the sender name it already has. Recorded audio
     * also arrives here, from the record result collector.
     */
    internal fun onAttachmentSelected(file: File) {
        val chatRoom = state.roomInfo ?: return
        val replyMessage = state.visibleReplyMessage
        state.replyMessage.post(ReplyMessageState.Hidden)
        launch {
            msgsInteractor.sendUploadingMessage(
                chatRoom = chatRoom,
                fileToUpload = file,
                notificationType = chatMode.chatType.toNotificationType(),
                replyMessage = replyMessage,
            )
        }
    }

    /**
     * Returns early without roomInfo, so it can only run after the room is posted.
     */
    internal fun loadInitialMessages() {
        val chatRoom = state.roomInfo ?: return
        state.initialLoadState = ChatRoomLoadState.Initial
        state.loading = LoadingState.Loading
        render()
        launch {
            // Each distinct emission replaces the initial list. Success also (re)starts the three
            // live message streams, and each of those cancels its previous job, so a repeated
            // emission leaves one collector per stream.
            msgsInteractor.loadInitialMessages(chatRoom.roomId)
                .distinctUntilChanged()
                .collect { result ->
                    result.handleResultWithError({ messages ->
                        state.messagesManager.addInitialMessages(messages.data)
                        state.mapInitialState()
                        state.loading = LoadingState.None
                        subscribeToNewMsgs()
                        subscribeToDeletedMessages()
                        subscribeToUpdatedMessages()
                        // forceSet sets true even if the value is already true, so the view
                        // scrolls to the start after every initial batch.
                        state.scrollToStart.forceSet(true)
                        render()
                    }, { error ->
                        state.initialLoadState = ChatRoomLoadState.Error
                        state.loading = LoadingState.None
                        render()
                        onError(error)
                    })
                }
        }.invokeOnCompletion { cause ->
            cause?.let { SkylexLog.log(it.toString()) }
        }
    }

    /**
     * The three message subscriptions share one shape: return without a room, cancel the old job,
     * then collect the room's stream. Errors are logged and end that stream, while successes go to
     * onMessagesChanged.
     */
    internal fun subscribeToNewMsgs() {
        val chatRoom = state.roomInfo ?: return
        newMsgsJob.cancel()
        newMsgsJob = launch {
            msgsInteractor.observeNewMessages(chatRoom.roomId)
                .distinctUntilChanged()
                .catch { error -> SkylexLog.log(error.toString()) }
                .collect { result -> onMessagesChanged(result) }
        }
    }

    internal fun subscribeToDeletedMessages() {
        val chatRoom = state.roomInfo ?: return
        deletedMsgsJob.cancel()
        deletedMsgsJob = launch {
            msgsInteractor.observeDeletedMessages(chatRoom.roomId)
                .distinctUntilChanged()
                .catch { error -> SkylexLog.log(error.toString()) }
                .collect { result -> onMessagesChanged(result) }
        }
    }

    internal fun subscribeToUpdatedMessages() {
        val chatRoom = state.roomInfo ?: return
        updatedMsgsJob.cancel()
        updatedMsgsJob = launch {
            msgsInteractor.observeUpdatedMessages(chatRoom.roomId)
                .distinctUntilChanged()
                .catch { error -> SkylexLog.log(error.toString()) }
                .collect { result -> onMessagesChanged(result) }
        }
    }

    /**
     * New, deleted and updated messages all arrive as MessageUpdateInfo, which addNewMessages sorts
     * into additions, removals and updates. The state is rebuilt before render, so the view shows
     * it.
     */
    private suspend fun onMessagesChanged(result: RequestResult<List<MessageUpdateInfo>>) {
        // Only a successful result changes the state. Failed results are dropped without a message
        // to the user.
        result.handleResult {
            state.addNewMessages(it.data)
            state.mapInitialState()
            render()
        }
    }

    /**
     * Cancels any earlier room observer, so reloading the room never leaves two collectors
     * updating state.chatRoom.
     */
    internal fun subscribeToChatRoomUpdate() {
        val chatRoom = state.roomInfo ?: return
        chatRoomUpdateJob.cancel()
        chatRoomUpdateJob = launch {
            // Each updated room is matched with contacts, remapped for attorney flags, posted to
            // state and rendered.
            chatRoomsInteractor.observeChatRoomById(chatRoom.roomId)
                .distinctUntilChanged()
                .mapOnSuccess { room ->
                    val matchedRoom = chatRoomMatchHelper.matchRoomAndContacts(room)
                    // Uses whatever originalUsersInfo was last loaded. Users missing from it keep
                    // their current isAttorney value.
                    mapUsersForAttorney(matchedRoom)
                    RequestResult.Success(matchedRoom)
                }
                .catch { error -> SkylexLog.log(error.toString()) }
                .collect { result ->
                    result.handleResult {
                        state.chatRoom.post(it.data)
                        render()
                    }
                }
        }
    }

    internal fun subscribeToFileDownloadedEvent() {
        // Skips setup while the previous completion collector is active. The error collector is
        // launched only when this guard lets the call through.
        if (fileDownloadedJob?.isActive == true) return
        fileDownloadedJob = launch(dispatchers.main()) {
            // consumeAsFlow lets the channel be collected only once. A finished collector consumes
            // it, and both collectors run on the main dispatcher.
            fileDownloadingChannel.completedChannel
                .consumeAsFlow()
                .collect { success ->
                    state.markMessageDownloaded(
                        messageId = success.messageId, localPath = success.localPath
                    )
                    render()
                }
        }

        launch(dispatchers.main()) {
            fileDownloadingChannel.errorChannel
                .consumeAsFlow()
                .collect { messageController.showToast(R.string.chat_messages_download_error) }
        }
    }

    /**
     * Error and EmptyFile both go through onRecordError, and Cancelled is ignored. A Success is
     * sent as an attachment unless the holder judges it too short and deletes the file, in which
     * case ShortAudioMessage is shown.
     */
    private fun subscribeToAudionRecordResult() {
        audioRecordJob.cancel()
        audioRecordJob = launch(dispatchers.main()) {
            AudioRecordHolder.getResultChannel(scopeId)
                .consumeAsFlow()
                .collect { event ->
                    when (event) {
                        is RecordResultEvent.Error,
                        is RecordResultEvent.EmptyFile -> onRecordError()

                        is RecordResultEvent.Success -> {
                            val deletedAsTooShort = AudioRecordHolder.deleteAudioFileIfTooShort(
                                scopeId,
                                event.duration,
                                event.file
                            )
                            if (deletedAsTooShort) {
                                showErrorMessage(ShortAudioMessage)
                            } else {
                                onAttachmentSelected(event.file)
                            }
                        }

                        is RecordResultEvent.Cancelled -> {}
                    }
                }
        }
    }

    /**
     * Each tick of the recording timer, in milliseconds, is formatted as a duration string for the
     * view.
     */
    private fun subscribeToAudionRecordTimer() {
        audioRecordTimerJob.cancel()
        audioRecordTimerJob = launch(dispatchers.main()) {
            AudioRecordHolder.getRecordTimerChannel(scopeId)
                .consumeAsFlow()
                .collect { millis ->
                    state.recordTimer.post(millis.getFormatMillisecondsDurationToString())
                }
        }
    }

    /**
     * Stops the recording UI through an event, shows RecordAudioError and resets the timer text to
     * zero.
     */
    internal fun onRecordError() {
        sendEvent(ChatRoomEvent.StopRecord)
        showErrorMessage(RecordAudioError)
        state.recordTimer.post(0L.getFormatMillisecondsDurationToString())
    }

    /**
     * Called from both onFragmentDestroyed and onCleared, so it can run twice for one scopeId.
     * audioChannelJob is not cancelled here.
     */
    private fun releaseAudioResources() {
        audioRecordJob.cancel()
        audioRecordTimerJob.cancel()
        AudioPlayerHolder.release(scopeId)
        AudioRecordHolder.release(scopeId)
    }

    /**
     * The progress channel comes from the Koin scope named by scopeId, so that scope must exist
     * before scopeId is assigned. Otherwise the lookup fails inside the setter.
     */
    private fun subscribeToAudioChannel() {
        val audioProgressChanel: AudioPlayProgressChannel = KoinContextHandler.get()
            .getScope(scopeId)
            .get()
        audioChannelJob.cancel()
        audioChannelJob = launch(dispatchers.main()) {
            audioProgressChanel.channel
                .consumeAsFlow()
                .collect { playerState ->
                    val newState: AudioPanelState = when (playerState) {
                        is PlayerState.Idle -> if (playerState.resetToInitial) AudioPanelState.Closed
                                               else AudioPanelState.None
                        is PlayerState.Playing -> AudioPanelState.Playing(
                            playerState.info.senderName,
                            playerState.info.messageTime,
                            playerState.messageId,
                            playerState.progressPercent.toFloat()
                        )
                        is PlayerState.Paused -> AudioPanelState.Paused(
                            playerState.info.senderName,
                            playerState.info.messageTime,
                            playerState.messageId,
                            playerState.progressPercent.toFloat()
                        )
                    }
                    state.audioPanelState.post(newState)
                }
        }
    }

    /**
     * Builds the reply preview text. A message with attachments is labelled by the type of its
     * first attachment. A message without attachments is labelled by its type, and only Default
     * messages keep their own text.
     */
    private fun createReplyMessage(message: Message): ReplyMessage {
        return ReplyMessage(
            messageId = message.id,
            senderId = message.sender.id,
            senderName = message.sender.name,
            text = if (message.hasAttachments) {
                val attachment = message.attachments.firstOrNull()
                // A missing first attachment is treated as UnknownType, so it falls into the file
                // branch with an empty file name.
                when (attachment?.type ?: AttachmentType.UnknownType("")) {
                    is AttachmentType.AudioType -> {
                        appContext.getString(R.string.chat_messages_reply_audio_message)
                    }
                    is AttachmentType.ImageType -> {
                        appContext.getString(R.string.chat_messages_reply_picture)
                    }
                    is AttachmentType.FileType,
                    is AttachmentType.UnknownType -> {
                        appContext.getString(
                            R.string.chat_messages_reply_file,
                            attachment?.name ?: ""
                        )
                    }
                }
            } else {
                when (message.type) {
                    is MessageType.DoneCall,
                    is MessageType.VideoCall -> {
                        // Outgoing calls use the short outgoing label and incoming calls use the
                        // short incoming one. DoneCall and VideoCall get the same labels.
                        appContext.getString(
                            if (!message.isIncoming) R.string.chat_messages_done_call_out_short
                            else R.string.chat_messages_done_call_in_short
                        )
                    }
                    is MessageType.MissedCall -> {
                        appContext.getString(R.string.chat_messages_missed_call)
                    }
                    is MessageType.Default -> {
                        message.text
                    }
                }
            }
        )
    }

    /**
     * Returns null when the user is not in originalUsersInfo. sendMessage then falls back to the
     * reply's own sender name.
     */
    private fun getOriginalSenderName(userId: String): String? {
        val senderData = originalUsersInfo.find {
            it.id == userId
        }
        return senderData?.fullName
    }

    /**
     * Changes the room in place rather than copying it: each room user found in originalUsersInfo
     * gets isAttorney from isLawyer. currentUser is handled separately, so it is updated even when
     * it is not listed in room.users.
     */
    internal fun mapUsersForAttorney(room: ChatRoom) {
        room.users.forEach { user ->
            val savedUser  = originalUsersInfo.find { userInfo ->
                user.id == userInfo.id
            }
            if (savedUser  != null) {
                user.isAttorney = savedUser.isLawyer
            }
        }

        val currentSavedUser = originalUsersInfo.find { userInfo ->
            room.currentUser.id == userInfo.id
        }
        if (currentSavedUser != null) {
            room.currentUser.isAttorney = currentSavedUser.isLawyer
        }
    }
}
