package com.prilebex.i_calls

import android.os.Looper
import com.google.gson.GsonBuilder
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.i_calls.tokenserver.CallsServerRedirect
import com.prilebex.i_calls.tokenserver.CallsTokenServer
import java.util.Collections
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** CallsApi as the app builds it, sent to a fresh loopback token server through the setting. */
fun callsApiOnLocalServer(server: CallsTokenServer): CallsApi {
    System.setProperty(CallsServerRedirect.SETTING, server.url)
    return Retrofit.Builder()
        .baseUrl("http://127.0.0.1/")
        .client(OkHttpClient.Builder().addInterceptor(CallsServerRedirect()).build())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
        .build()
        .create(CallsApi::class.java)
}

/** Records what the interactors ask of the app. */
class RecordingFeatureRequest(private val recipient: ChatRoomUser?) : CallsFeatureRequest {
    val sent: MutableList<String> = Collections.synchronizedList(mutableListOf())

    override suspend fun getFirebaseToken(): RequestResult<String> = RequestResult.Success("fcm-token")
    override suspend fun fetchRecipientInfo(roomId: String): RequestResult<ChatRoomUser?> = RequestResult.Success(recipient)
    override suspend fun sendVideoCallDeclinedNotification(roomId: String) { sent += "declined $roomId" }
    override fun sendDoneCallMessage(roomId: String, duration: Long) { sent += "done $roomId $duration" }
    override fun sendMissedCallMessage(roomId: String) { sent += "missed $roomId" }
    override fun sendVideoCallMessage(roomId: String, senderId: String, senderName: String) { sent += "video $roomId $senderId" }
    override fun startCallService(callerId: String, headers: Map<String, String>) { sent += "service $callerId" }
    override fun startVideoCallService(callerId: String, headers: Map<String, String>) { sent += "video service $callerId" }
}

/** Runs the main looper (where the Twilio stand-ins answer) until [condition] holds, for at most 5 s. */
fun runMainUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
