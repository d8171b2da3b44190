/*
 * Declares Retrofit suspend calls that fetch voice and video-room access tokens and create a named
 * video room. Each call uses an absolute URL, which overrides the client's base URL.
 */
package com.prilebex.i_calls

import com.prilebex.i_calls.video.RoomNameResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface CallsApi {

    @GET("https://voice-token.example/access-token")
    suspend fun getTwilioAccessToken(
        @Query("userId") recipientId: String
    ): String

    @GET("https://video-rooms.example/get_access_token")
    suspend fun getVideoRoomAccessToken(
        @Query("userId") userId: String,
        @Query("roomName") roomName: String
    ): String

    @GET("https://video-rooms.example/create_video_room")
    suspend fun createVideoRoom(@Query("roomName") roomName: String): RoomNameResponse
}
