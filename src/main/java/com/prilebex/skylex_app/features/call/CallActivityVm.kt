/*
 * Turns incoming push notifications into navigation for a call-hosting activity. onNewNotification
 * picks a branch from the notification type and the current audio or video call state. The private
 * helpers then fetch room info inside coroutines, log the user and room to analytics, clear the
 * active-call indicator and hand the router MainFlowScreen followed by the call or chat screen. An
 * audio call invite is first registered with the calls interactor, and a video invite with the
 * video calls interactor; navigation follows only when that succeeds.
 */
package com.prilebex.skylex_app.features.call

import androidx.appcompat.app.AppCompatActivity
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_calls.data.CurrentCallState
import com.prilebex.i_calls.video.CurrentVideoCallState
import com.prilebex.i_calls.video.VideoCallsInteractor
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.channel_chat_room.ChannelChatRoomScreen
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat_room.ChatRoomScreen
import com.prilebex.skylex_app.features.group_chat_room.GroupChatRoomScreen
import com.prilebex.skylex_app.features.main.MainChildConnector
import com.prilebex.skylex_app.features.main.MainState
import com.prilebex.skylex_app.features.main_flow.MainFlowScreen
import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.video_call.VideoCallFragment
import com.prilebex.skylex_app.features.video_call.VideoCallScreen
import kotlinx.coroutines.launch
import org.koin.core.inject

/**
 * containerId is the fragment container in the current activity; both indicator updaters look up
 * the visible fragment by it.
 */
class CallActivityVm(private val containerId: Int) : BaseVm<MainState>() {
    private val roomsInteractor: ChatRoomsInteractor by inject()
    private val callsInteractor: CallsInteractor by inject()
    private val videoCallsInteractor: VideoCallsInteractor by inject()
    private val userInteractor: UserInteractor by inject()
    private val currentActivityHolder: CurrentActivityHolder by inject()
    private val mainChildConnector: MainChildConnector by inject()
    private val supportInteractor: SupportInteractor by inject()
    private val analyticsInteractor: AnalyticsInteractor by inject()

    /**
     * Only isActiveCallVisible is written in this class.
     */
    override val state = MainState()

    /**
     * isCallFragmentOpened keeps a repeat notification for the ongoing call from pushing another
     * call screen.
     */
    fun onNewNotification(data: NotificationData, isCallFragmentOpened: Boolean) {
        when (data) {
            is NotificationData.CallData -> {
                // With no call in progress and a non-empty room id the notification counts as a
                // new invite; otherwise the call screen is reopened only when its room matches the
                // current call.
                if (callsInteractor.getCallState() is CurrentCallState.Idle && data.roomId != "") {
                    onNewCallInvite(data)
                } else if (!isCallFragmentOpened && callsInteractor.currentCallRoomId == data.roomId) {
                    onNewCall(data)
                }
            }
            is NotificationData.VideoCallData -> {
                // The video invite path is taken only while the video state is Incoming; otherwise
                // the screen is reopened when the room id equals the video call's room.
                if (videoCallsInteractor.getVideoCallState() is CurrentVideoCallState.Incoming && data.roomId != "") {
                    onNewVideoCallInvite(data)
                } else if (!isCallFragmentOpened && videoCallsInteractor.getVideoCallState().getCallRoomId() == data.roomId) {
                    onNewVideoCall(data, false)
                }
            }
            is NotificationData.ChatMessageData -> openChatScreen(data.roomId)
            is NotificationData.MissedCallData -> openChatScreen(data.roomId)
            is NotificationData.SupportMessageData -> launch { mainChildConnector.openSupportTab() }
            is NotificationData.EmptyData -> Unit
        }
    }

    /**
     * Navigation needs both room data and a recipient user; analytics is still logged when data
     * exists but the recipient is null.
     */
    private fun onNewCall(data: NotificationData.CallData) = launch {
        val roomInfo = roomsInteractor.getRoomInfo(data.roomId)

        handleResult(roomInfo) {
            val room = it.data ?: return@handleResult
            analyticsInteractor.trackUserInfoLog(room.currentUser.id, room.roomId)
            val user = room.recipientUser ?: return@handleResult
            // Passing false posts false whatever fragment is shown, since the value is show &&
            // showByFragment.
            updateActiveCallState(false)
            // acceptImmediately is carried over from the notification into the call mode.
            router.backAndForward(
                MainFlowScreen,
                CallScreen(CallMode.OnUserCall(user, room.roomId, data.acceptImmediately))
            )
        }
    }

    private fun onNewVideoCallInvite(data: NotificationData.VideoCallData) = launch {
        // When onIncomingCall returns false nothing opens; when true the video screen opens marked
        // as incoming.
        if (videoCallsInteractor.onIncomingCall(data.roomId)) {
            onNewVideoCall(data, true)
        }
    }

    private fun onNewVideoCall(data: NotificationData.VideoCallData, isIncoming: Boolean) = launch {
        val roomInfo = roomsInteractor.getRoomInfo(data.roomId)

        handleResult(roomInfo) {
            val room = it.data ?: return@handleResult
            analyticsInteractor.trackUserInfoLog(room.currentUser.id, room.roomId)
            val user = room.recipientUser ?: return@handleResult
            updateActivityVideoCallState(false)
            router.backAndForward(
                MainFlowScreen,
                VideoCallScreen(
                    CallMode.OnUserVideoCall(
                        user,
                        room.roomId,
                        room.roomName,
                        isIncoming,
                        data.acceptImmediately
                    )
                )
            )
        }
    }

    private fun onNewCallInvite(data: NotificationData.CallData) = launch {
        // A notification that handleNotification can't turn into an invite ends the coroutine
        // without any error.
        val invite = callsInteractor.handleNotification(data.messageData) ?: return@launch
        // The room id comes from the invite's custom parameters, not the notification, with an
        // empty string when the key is absent.
        val roomId = invite.customParameters["roomId"] ?: ""
        if (callsInteractor.onNewCallInvite(invite, roomId)) {
            onNewCall(data)
        } else {
            // A rejected invite is reported through onError with a bare Throwable that has no
            // message.
            onError(Throwable())
        }
    }

    private fun openChatScreen(roomId: String) = launch {
        handleResult(roomsInteractor.getRoomInfo(roomId)) {
            val room = it.data ?: return@handleResult
            analyticsInteractor.trackUserInfoLog(room.currentUser.id, room.roomId)
            // Default opens a user-to-user chat, a support room opens a support-to-user chat when
            // isUserSupport is true for the current user and the support tab otherwise, groups and
            // channels open their own screens, and any other type leads to no navigation.
            if (room.type is RoomType.Default) {
                router.backAndForward(
                    MainFlowScreen,
                    ChatRoomScreen(ChatRoomMode.FromRoomId(ChatType.UserToUser, roomId))
                )
            } else if (room.type is RoomType.SupportRoom && supportInteractor.isUserSupport(
                    userInteractor.userInfo.id
                )
            ) {
                router.backAndForward(
                    MainFlowScreen,
                    ChatRoomScreen(ChatRoomMode.FromRoomId(ChatType.SupportToUser, roomId))
                )
            } else if (room.type is RoomType.SupportRoom && !supportInteractor.isUserSupport(
                    userInteractor.userInfo.id
                )
            ) {
                mainChildConnector.openSupportTab()
            } else if (room.type is RoomType.Group) {
                router.backAndForward(
                    MainFlowScreen,
                    GroupChatRoomScreen(ChatRoomMode.FromRoomId(ChatType.UserToUser, roomId))
                )
            } else if (room.type is RoomType.Channel) {
                router.backAndForward(
                    MainFlowScreen,
                    ChannelChatRoomScreen(ChatRoomMode.FromRoomId(ChatType.UserToUser, roomId))
                )
            }
        }
    }

    private fun updateActiveCallState(show: Boolean) {
        // Nothing is posted when the current activity is null or not an AppCompatActivity.
        val activity = currentActivityHolder.currentActivity as? AppCompatActivity ?: return

        val currentFragment = activity.supportFragmentManager.findFragmentById(containerId)
        // For example, show=true over a chat fragment posts true, over CallFragment posts false,
        // and with an empty container posts false.
        val showByFragment = currentFragment != null && currentFragment !is CallFragment
        state.isActiveCallVisible.post(show && showByFragment)
    }

    private fun updateActivityVideoCallState(show: Boolean) {
        val activity = currentActivityHolder.currentActivity as? AppCompatActivity ?: return

        val currentFragment = activity.supportFragmentManager.findFragmentById(containerId)
        // Same rule as the audio version, except the video call fragment is the one that
        // suppresses the indicator.
        val showByFragment = currentFragment != null && currentFragment !is VideoCallFragment
        state.isActiveCallVisible.post(show && showByFragment)
    }
}
