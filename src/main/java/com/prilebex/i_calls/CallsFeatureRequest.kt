/*
 * Defines the operations the calls feature needs from its host. These are fetching a token and
 * recipient details as RequestResult values, posting done, missed and video-call chat messages for
 * a room, and starting voice or video call services with a caller id and headers.
 */
package com.prilebex.i_calls

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoomUser

interface CallsFeatureRequest {

    suspend fun getFirebaseToken(): RequestResult<String>
    suspend fun fetchRecipientInfo(roomId: String): RequestResult<ChatRoomUser?>
    suspend fun sendVideoCallDeclinedNotification(roomId: String)

    fun sendDoneCallMessage(roomId: String, duration: Long)
    fun sendMissedCallMessage(roomId: String)
    fun sendVideoCallMessage(roomId: String, senderId: String, senderName: String)

    fun startCallService(callerId: String, headers: Map<String, String>)
    fun startVideoCallService(callerId: String, headers: Map<String, String>)

}
