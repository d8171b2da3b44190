/*
 * Drives top-level navigation for the activity that hosts a fragment container. It picks the root
 * screen, sends notifications, deep links and share intents to screens, and keeps a flag for
 * whether the return-to-call control is shown. The init block starts long-running coroutines: a
 * call-state collector, a connector-event collector, remote chat room observation, and a sync of
 * support ids. Room-based navigation follows one path: it looks up the room through
 * roomsInteractor, unwraps the result with handleResult, and then calls the router. The container
 * id lets it find the visible fragment, so the flag stays off while a call fragment fills the
 * container.
 */
package com.prilebex.skylex_app.features.main

import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.sharing.SharingType
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_calls.data.CurrentCallState
import com.prilebex.i_calls.video.CurrentVideoCallState
import com.prilebex.i_calls.video.VideoCallsInteractor
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.auth.AuthScreen
import com.prilebex.skylex_app.features.auth.wizard.AuthLaunchMode
import com.prilebex.skylex_app.features.call.CallFragment
import com.prilebex.skylex_app.features.call.CallMode
import com.prilebex.skylex_app.features.call.CallScreen
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat_room.ChatRoomScreen
import com.prilebex.skylex_app.features.channel_chat_room.ChannelChatRoomScreen
import com.prilebex.skylex_app.features.deeplink.BaseDeepLinkHandler
import com.prilebex.skylex_app.features.group_chat_room.GroupChatRoomScreen
import com.prilebex.skylex_app.features.main_flow.MainFlowScreen
import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.sharing.BaseSharingHandler
import com.prilebex.skylex_app.features.splash.SplashScreen
import com.prilebex.skylex_app.features.video_call.VideoCallFragment
import com.prilebex.skylex_app.features.video_call.VideoCallScreen
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import org.koin.core.inject

/**
 * Compared by equality, so any other text type, such as text/html, falls through to the generic
 * file branch.
 */
private const val DEFAULT_TEXT_MIME_FILTER = "text/plain"
/**
 * Matched as a prefix, so both image/png and image/jpeg take the image branch.
 */
private const val DEFAULT_IMAGE_MIME_FILTER = "image/"

/**
 * containerId is the id of the fragment container whose current fragment decides whether the call
 * control is shown; mainModule supplies it as the first parameter.
 */
class MainVm(private val containerId: Int) :
        BaseVm<MainState>() {

    private val roomsInteractor: ChatRoomsInteractor by inject()

    private val callsInteractor: CallsInteractor by inject()

    internal val videoCallsInteractor: VideoCallsInteractor by inject()

    internal val authInteractor: AuthInteractor by inject()

    internal val userInteractor: UserInteractor by inject()

    private val currentActivityHolder: CurrentActivityHolder by inject()

    internal val mainChildConnector: MainChildConnector by inject()

    internal val supportInteractor: SupportInteractor by inject()

    /**
     * Both handlers get this VM and the same router, so their navigation goes through the router
     * this VM uses.
     */
    private val deepLinkHandler: BaseDeepLinkHandler = BaseDeepLinkHandler(this, router, "https://links.example/")

    private val sharingHandler: BaseSharingHandler = BaseSharingHandler(this, router)

    /**
     * Starts as a job that was never launched, so the first cancel in subscribeToRemoteChatRooms
     * has a target; each new observation replaces it.
     */
    internal var observeRemoteChatRoomsJob: Job = Job()

    override val state = MainState()

    /**
     * The two collectors always start; the rooms observation and the support-id sync start only if
     * the user is already authorized when the VM is created.
     */
    init {
        subscribeToCallState()
        subscribeToMainEvents()
        subscribeToRemoteChatRooms()
        syncLocalSupportIds()
    }

    fun openInitialScreen() {
        val hasName = userInteractor.userInfo.hasName
        val isAuthorized = authInteractor.isAuthorized()

        // Example: authorized with hasName false gives AuthScreen in IsAttorney mode; not
        // authorized gives SplashScreen whatever the name.
        val initialScreen = when {
            !isAuthorized -> SplashScreen
            isAuthorized && hasName -> MainFlowScreen
            isAuthorized && !hasName -> AuthScreen(AuthLaunchMode.IsAttorney)
            else -> SplashScreen
        }

        router.newRootScreen(initialScreen)
    }

    /**
     * The fragment in the container can change while the call state does not, for example after
     * leaving CallFragment, so visibility is recomputed from the current state.
     */
    fun onBackStackChanged() {
        onNewCallState(callsInteractor.getCallState())
    }

    fun onNewNotification(data: NotificationData, isCallFragmentOpened: Boolean) {
        when (data) {
            is NotificationData.CallData -> {
                // A new voice invite is handled only when no call is active (Idle) and the room id
                // is not empty. Otherwise the call screen is reopened, but only if it is not
                // already showing and the notification is for the current call's room.
                val isAvailableToReceiveNewCall = callsInteractor.getCallState() is CurrentCallState.Idle
                if (isAvailableToReceiveNewCall && data.roomId != "") {
                    onNewCallInvite(data)
                } else if (!isCallFragmentOpened) {
                    if (data.roomId == callsInteractor.currentCallRoomId) {
                        onNewCall(data)
                    }
                }
            }
            is NotificationData.ChatMessageData -> {
                openChatScreen(data.roomId)
            }
            is NotificationData.MissedCallData -> {
                openChatScreen(data.roomId)
            }
            is NotificationData.VideoCallData -> {
                // The invite path runs only while the video state is Incoming and the room id is
                // not empty. Otherwise the video call screen is reopened, with incoming false, if
                // it is not showing and the room matches.
                val isAvailableToReceiveNewCall = videoCallsInteractor.getVideoCallState() is CurrentVideoCallState.Incoming
                if (isAvailableToReceiveNewCall && data.roomId != "") {
                    onNewVideoCallInvite(data)
                } else if (!isCallFragmentOpened) {
                    if (data.roomId == videoCallsInteractor.getVideoCallState().getCallRoomId()) {
                        onNewVideoCall(data, false)
                    }
                }
            }
            is NotificationData.SupportMessageData -> {
                launch {
                    mainChildConnector.openSupportTab()
                }
            }
            is NotificationData.EmptyData -> {
                // DO NOTHING
            }
        }
    }

    fun onCheckDeepLink(uri: Uri?) {
        deepLinkHandler.handleOrElse(uri)
    }

    /**
     * With no current call data the call has ended while the control was still shown, so the
     * control is hidden instead of navigating.
     */
    fun onBackToCallClicked() {
        callsInteractor.getCurrentCallData()?.let {
            router.navigateTo(CallScreen(CallMode.OnUserCall(
                    it.recipient, it.roomId
            )))
        } ?: run {
            updateActiveCallState(false)
        }
    }

    /**
     * Only single-item ACTION_SEND intents are handled; other actions and a null intent do
     * nothing. Type order matters: exact text/plain first, then the image prefix; anything else,
     * including a null type, is treated as a file.
     */
    fun checkShareDataFromOtherApps(intent: Intent?) {
        intent ?: return
        SkylexLog.log("intent.action=${intent.action} intent.type=${intent.type}")
        if (intent.action == Intent.ACTION_SEND) {
            if (DEFAULT_TEXT_MIME_FILTER == intent.type) {
                handleSendText(intent) // Handle text being sent
            } else if (intent.type?.startsWith(DEFAULT_IMAGE_MIME_FILTER) == true) {
                handleSendImage(intent) // Handle single image being sent
            } else {
                handleSendOtherFile(intent)
            }
        }
    }

    private fun handleSendText(intent: Intent) {
        // A send without EXTRA_TEXT shares nothing.
        intent.getStringExtra(Intent.EXTRA_TEXT)?.let {
            SkylexLog.log("handleSendText -> $it")
            onSharingData(SharingType.Text(it))
        }
    }

    /**
     * EXTRA_STREAM is cast safely to Uri; a missing or non-Uri value drops the share without any
     * message.
     */
    private fun handleSendImage(intent: Intent) {
        (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)?.let {
            SkylexLog.log("handleSendImage -> $it")
            onSharingData(SharingType.Image(it))
        }
    }

    private fun handleSendOtherFile(intent: Intent) {
        (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)?.let {
            SkylexLog.log("handleSendOtherFile -> $it")
            onSharingData(SharingType.File(it))
        }
    }

    private fun onSharingData(data: SharingType) {
        sharingHandler.handleDataByType(data)
    }

    /**
     * Room type picks the target. Default rooms open a user chat. Group and Channel rooms open
     * their own screens. A support room opens the support-side chat for a support user and the
     * support tab for everyone else. Other types, or a result with no data, navigate nowhere.
     */
    private fun openChatScreen(roomId: String) {
        launch {
            val result = roomsInteractor.getRoomInfo(roomId)
            handleResult(result) {
                val chatRoom = it.data
                chatRoom?.let {
                    if (chatRoom.type is RoomType.Default) {
                        router.backAndForward(MainFlowScreen, ChatRoomScreen(ChatRoomMode.FromRoomId(ChatType.UserToUser, roomId)))
                    } else if (chatRoom.type is RoomType.SupportRoom && supportInteractor.isUserSupport(userInteractor.userInfo.id)) {
                        router.backAndForward(MainFlowScreen, ChatRoomScreen(ChatRoomMode.FromRoomId(ChatType.SupportToUser, roomId)))
                    } else if (chatRoom.type is RoomType.SupportRoom && !supportInteractor.isUserSupport(userInteractor.userInfo.id)) {
                        mainChildConnector.openSupportTab()
                    } else if (chatRoom.type is RoomType.Group) {
                        router.backAndForward(MainFlowScreen, GroupChatRoomScreen(ChatRoomMode.FromRoomId(ChatType.UserToUser, roomId)))
                    } else if (chatRoom.type is RoomType.Channel) {
                        router.backAndForward(MainFlowScreen, ChannelChatRoomScreen(ChatRoomMode.FromRoomId(ChatType.UserToUser, roomId)))
                    }
                }
            }
        }
    }

    /**
     * incoming is true only on the invite path in onNewVideoCallInvite. A room without
     * recipientUser stops before any state change or navigation.
     */
    internal fun onNewVideoCall(data: NotificationData.VideoCallData, incoming: Boolean) {
        launch {
            val roomId = data.roomId
            val result = roomsInteractor.getRoomInfo(roomId)
            handleResult(result) {
                val chatRoom = it.data
                chatRoom?.let {
                    val recipientUser = it.recipientUser ?: return@handleResult
                    // Posting false here always hides the control, whatever fragment is showing,
                    // before the video screen opens.
                    updateActivityVideoCallState(false)
                    router.backAndForward(MainFlowScreen, VideoCallScreen(
                            CallMode.OnUserVideoCall(
                                    recipientUser,
                                    it.roomId,
                                    it.roomName,
                                    incoming,
                                    data.acceptImmediately
                            )
                    ))
                }
            }
        }
    }

    /**
     * Voice counterpart of onNewVideoCall; it hides the control and opens CallScreen only when the
     * room has a recipient user.
     */
    private fun onNewCall(data: NotificationData.CallData) {
        launch {
            val roomId = data.roomId
            val result = roomsInteractor.getRoomInfo(roomId)
            handleResult(result) {
                val chatRoom = it.data
                chatRoom?.let {
                    val recipientUser = it.recipientUser ?: return@handleResult
                    updateActiveCallState(false)
                    router.backAndForward(MainFlowScreen, CallScreen(
                            CallMode.OnUserCall(
                                    recipientUser,
                                    it.roomId,
                                    data.acceptImmediately
                            )
                    ))
                }
            }
        }
    }

    private fun onNewVideoCallInvite(data: NotificationData.VideoCallData) {
        launch {
            val roomId = data.roomId
            // Only a true result opens the screen; a false result is dropped without calling
            // onError, unlike the voice path.
            val result = videoCallsInteractor.onIncomingCall(roomId)
            if (result) {
                onNewVideoCall(data, true)
            }
        }
    }

    private fun onNewCallInvite(data: NotificationData.CallData) {
        launch {
            // If the message data does not parse into an invite, the coroutine stops. A missing
            // roomId parameter becomes an empty string rather than failing.
            val invite = callsInteractor.handleNotification(data.messageData) ?: return@launch
            val roomId = invite.customParameters["roomId"] ?: ""
            val result = callsInteractor.onNewCallInvite(invite, roomId)
            if (result) {
                onNewCall(data)
            } else {
                // A rejected invite is reported through onError with a bare Throwable that carries
                // no message.
                onError(Throwable())
            }
        }
    }

    private fun subscribeToCallState() {
        // Collected on the main dispatcher. States that arrive before the user is authorized and
        // has a name are ignored entirely and are not replayed later.
        launch(dispatchers.main()) {
            callsInteractor.getCallStateFlow()
                    .collect { callState ->
                        if (authInteractor.isAuthorized() && userInteractor.userInfo.hasName) {
                            // collect runs its block one value at a time, so each state is applied
                            // one second late, and the next state waits for this delay to finish.
                            delay(1000L)
                            onNewCallState(callState)
                        }
                    }
        }
    }

    internal fun onNewCallState(callState: CurrentCallState) {
        // Every state except Idle and Ended counts as an active call.
        updateActiveCallState(callState != CurrentCallState.Idle && callState != CurrentCallState.Ended)
    }

    internal fun updateActiveCallState(isVisible: Boolean) {
        // If there is no current AppCompatActivity, nothing is posted and the flag keeps its
        // previous value.
        val activity = currentActivityHolder.currentActivity as? AppCompatActivity ?: return
        val currentVisibleFragment = activity.supportFragmentManager.findFragmentById(containerId)
        // Example: during a connected call with CallFragment in the container this is false; after
        // going back to a chat fragment, onBackStackChanged makes it true.
        val isExpandCallButtonVisible =
                currentVisibleFragment != null && currentVisibleFragment !is CallFragment
        state.isActiveCallVisible.post(isExpandCallButtonVisible && isVisible)
    }

    /**
     * Writes the same isActiveCallVisible flag as updateActiveCallState, so whichever runs last
     * decides the value. Here the fragment excluded is VideoCallFragment.
     */
    internal fun updateActivityVideoCallState(isVisible: Boolean) {
        val activity = currentActivityHolder.currentActivity as? AppCompatActivity ?: return
        val currentVisibleFragment = activity.supportFragmentManager.findFragmentById(containerId)
        val isExpandCallButtonVisible =
                currentVisibleFragment != null && currentVisibleFragment !is VideoCallFragment
        state.isActiveCallVisible.post(isExpandCallButtonVisible && isVisible)
    }

    internal fun subscribeToRemoteChatRooms() {
        // Cancelling first keeps at most one observation running across repeated calls. If the
        // user is not authorized, the old one is stopped and no new one starts.
        observeRemoteChatRoomsJob.cancel()
        if (authInteractor.isAuthorized()) {
            observeRemoteChatRoomsJob = launch {
                // The empty catch ends the flow on an upstream error without rethrowing it. The
                // empty collect only keeps the flow running; its values are not used here.
                roomsInteractor.observeRemoteChatRooms(provideChatRoomsFilter())
                        .catch { }
                        .collect()
            }.apply {
                invokeOnCompletion { }
            }
        }
    }

    private fun provideChatRoomsFilter(): FilterChatRoomsRequest {
        // Support users get an unfiltered request; all other users get a request that excludes
        // support rooms.
        return if (supportInteractor.isUserSupport(userInteractor.userInfo.id)) {
            FilterChatRoomsRequest()
        } else {
            FilterChatRoomsRequest.excludeSupport()
        }
    }

    private fun subscribeToMainEvents() {
        launch(dispatchers.main()) {
            mainChildConnector.getChannel().consumeAsFlow().collect {
                when (it) {
                    is MainChildEvent.SubscribeToRemoteChatRooms -> {
                        // Resubscribing is passed as the action to run after the sync result, so
                        // the room filter is built from the freshly synced support ids.
                        syncLocalSupportIds {
                            subscribeToRemoteChatRooms()
                        }
                    }
                    is MainChildEvent.LogoutConfirmed -> {
                        // Only the rooms observation stops at logout; the call-state and connector
                        // collectors keep running.
                        observeRemoteChatRoomsJob.cancel()
                    }
                    is MainChildEvent.OpenSupportTab -> {
                        // DO NOTHING
                    }
                }
            }
        }
    }

    /**
     * Does nothing when not authorized, so action never runs in that case. Otherwise action is the
     * block handed to handleResult with the sync result; by default it does nothing.
     */
    internal fun syncLocalSupportIds(action: () -> Unit = {}) {
        if (authInteractor.isAuthorized()) {
            launch {
                val result = supportInteractor.syncLocalSupportIds()
                handleResult(result) { action() }
            }.invokeOnCompletion { }
        }
    }
}
