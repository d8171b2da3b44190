/*
 * Describes how a call is started: a video call or a plain call to a chat room user in a room, or
 * a call to a phone number. It is Parcelable so CallScreen can hand it to
 * CallFragment.getInstance.
 */
package com.prilebex.skylex_app.features.call

import android.os.Parcelable
import com.prilebex.domain.chat_room.ChatRoomUser
import kotlinx.android.parcel.Parcelize

sealed class CallMode : Parcelable {
    @Parcelize
    data class OnUserVideoCall(
        val recipient: ChatRoomUser,
        val roomId: String,
        val roomName: String,
        val incoming: Boolean,
        val acceptImmediately: Boolean = false,
    ) : CallMode()

    @Parcelize
    data class OnUserCall(
        val recipient: ChatRoomUser,
        val roomId: String,
        val acceptImmediately: Boolean = false,
    ) : CallMode()

    @Parcelize
    data class OnPhoneNumberCall(
        val phoneNumber: String,
    ) : CallMode()

    /**
     * Phone number calls are never accepted immediately. The user call modes use their own flag,
     * which is false unless set.
     */
    val shouldAcceptImmediately: Boolean
        get() = when (this) {
            is OnPhoneNumberCall -> false
            is OnUserVideoCall -> acceptImmediately
            is OnUserCall -> acceptImmediately
        }
}
