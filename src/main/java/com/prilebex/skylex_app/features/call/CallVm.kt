/*
 * Drives a call screen. Depending on the mode, it starts an outgoing user call or a phone-number
 * call, or accepts a call that already exists, and it mirrors the calls interactor's state flow
 * into observable screen state. onFirstLoad fills in the recipient's name and avatar.
 * onPermissionsGranted is what subscribes to the call state flow, so no call state reaches the
 * screen before it runs. An InProgress state starts a duration timer, and an Ended state runs the
 * finish callback and exits.
 */
package com.prilebex.skylex_app.features.call

import android.content.Context
import com.prilebex.base.errors.CallANumberError
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.map
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_avatars.AvatarsInteractor
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_calls.data.CurrentCallState
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.notifications.manager.SkylexNotificationManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import org.koin.core.inject

class CallVm(
    private val mode: CallMode,
) : BaseVm<CallState>() {

    override val state: CallState = CallState()

    private val context: Context by inject()
    private val callsInteractor: CallsInteractor by inject()
    private val notificationManager: SkylexNotificationManager by inject()
    private val userInteractor: UserInteractor by inject()
    private val chatRoomsInteractor: ChatRoomsInteractor by inject()
    private val supportInteractor: SupportInteractor by inject()
    private val avatarsInteractor: AvatarsInteractor by inject()
    private val analyticsInteractor: AnalyticsInteractor by inject()

    /**
     * Set by the host screen and invoked when the call reaches Ended, just before exit().
     */
    var finishIfCallActivity: (() -> Unit)? = null

    fun onFirstLoad() {
        loadRecipientAvatar()
        loadRecipientName()
    }

    fun onPermissionsGranted() {
        // Subscribing before starting the call means state changes caused by the call started
        // below are collected.
        subscribeToCallState()
        // A new call is started only when the interactor is Idle; otherwise an existing call is
        // accepted if the mode asks for it.
        if (callsInteractor.getCallState() is CurrentCallState.Idle) {
            // A user call counts as initialized at once because startCall runs in a launched
            // coroutine whose result is not awaited. A phone call uses the interactor's boolean,
            // and any other mode returns without posting state.
            val isCallInitialized = when (mode) {
                is CallMode.OnUserCall -> {
                    launch {
                        analyticsInteractor.trackUserInfoLog(
                            userId = userInteractor.userInfo.id,
                            roomId = mode.roomId,
                        )
                        callsInteractor.startCall(
                            sender = userInteractor.userInfo.id,
                            recipient = mode.recipient,
                            userName = userInteractor.userInfo.fullName,
                            roomId = mode.roomId,
                            currentUserAvatarPath =
                                if (userInteractor.userInfo.isLawyer) {
                                    userInteractor.getExtendedLawyerUserInfo().avatar.path
                                } else {
                                    userInteractor.getExtendedUserInfo().avatar.path
                                },
                        )
                    }
                    true
                }
                is CallMode.OnPhoneNumberCall -> {
                    callsInteractor.callPhoneNumber(mode.phoneNumber)
                }
                else -> return
            }
            // If setup fails, the call is torn down first; then the error shows and the screen
            // exits after a delay.
            if (!isCallInitialized) {
                onEndCallClicked()
                showErrorAndExit()
            } else {
                state.callState.post(CallingState.Outcoming)
            }
        } else {
            if (mode.shouldAcceptImmediately) {
                onAcceptClicked()
            }
        }
    }

    fun onAcceptClicked() {
        // Only an Incoming interactor state is accepted, so a repeated click or a call that has
        // already moved on does nothing.
        if (callsInteractor.getCallState() is CurrentCallState.Incoming) {
            callsInteractor.acceptCall()
            notificationManager.onCallCanceled()
        }
    }

    fun onEndCallClicked() {
        // An incoming call is declined and every other state is ended. The call notification is
        // cancelled in all cases.
        when (state.state) {
            is CallingState.Outcoming -> callsInteractor.endCall()
            is CallingState.Incoming -> callsInteractor.declineCall()
            else -> callsInteractor.endCall()
        }
        notificationManager.onCallCanceled()
    }

    private fun subscribeToCallState() {
        launch(dispatchers.main()) {
            callsInteractor.getCallStateFlow().collect {
                onStateUpdated(it)
            }
        }
    }

    private fun onStateUpdated(newState: CurrentCallState) {
        SkylexLog.log("new call state: $newState")
        // Idle posts nothing, so the screen keeps whatever calling state it last showed.
        when (newState) {
            is CurrentCallState.InProgress -> {
                state.callState.post(CallingState.InProgress)
                // Each InProgress emission calls this again, so a repeated InProgress launches
                // another timer collector.
                startCallTimer()
            }
            is CurrentCallState.Idle -> {
            }
            is CurrentCallState.Ended -> {
                finishIfCallActivity?.invoke()
                exit()
            }
            is CurrentCallState.Incoming -> {
                state.callState.post(CallingState.Incoming)
            }
            is CurrentCallState.Outcoming -> {
                state.callState.post(CallingState.Outcoming)
            }
        }
    }

    private fun startCallTimer() {
        launch(dispatchers.main()) {
            // Each duration tick is paired with the calling state current at that moment, falling
            // back to Idle if no state has been posted yet.
            callsInteractor.getCallTimerData().consumeAsFlow().collect {
                state.currentCallDuration.post(
                    CallDurationData(
                        duration = it,
                        callState = state.callState.getValueOrElse(CallingState.Idle),
                    )
                )
            }
        }
    }

    private fun loadRecipientAvatar() {
        // Only user calls have a remote recipient. The user list is fetched, avatars are loaded
        // for it, and only the first entry's avatar is posted; an empty list posts nothing.
        if (mode is CallMode.OnUserCall) {
            launch {
                userInteractor.loadRemoteUsersByIds(
                    ids = listOf(mode.recipient.id),
                ).map {
                    avatarsInteractor.loadUsersAvatars(it)
                }.handleResult {
                    val recipient = it.data.firstOrNull()
                    analyticsInteractor.trackUserInfoLog(recipient?.userId)
                    recipient?.let { userInfo ->
                        state.recipientAvatar.post(userInfo.userAvatar)
                    }
                }
            }
        }
    }

    private fun loadRecipientName() {
        when (mode) {
            is CallMode.OnUserCall -> {
                launch {
                    // The support label replaces the recipient's name only when the room is a
                    // support room and the recipient is a support user. Phone calls show the
                    // number itself, and video calls post no name.
                    chatRoomsInteractor.getRoomInfo(mode.roomId).handleResult {
                        analyticsInteractor.trackUserInfoLog(roomId = mode.roomId)
                        state.recipientName.post(
                            if (it.data?.type is RoomType.SupportRoom &&
                                supportInteractor.isUserSupport(mode.recipient.id)
                            ) {
                                context.getString(R.string.call_support)
                            } else {
                                mode.recipient.name
                            },
                        )
                    }
                }
            }
            is CallMode.OnPhoneNumberCall -> {
                state.recipientName.post(mode.phoneNumber)
            }
            is CallMode.OnUserVideoCall -> {
            }
        }
    }

    private fun showErrorAndExit() {
        launch(dispatchers.main()) {
            showErrorMessage(CallANumberError())
            // The 1000 ms pause keeps the error visible before the screen exits.
            delay(1000)
            exit()
        }
    }
}
