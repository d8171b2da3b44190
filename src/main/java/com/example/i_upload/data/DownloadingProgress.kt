/*
 * Reports a download for one message in one chat room as progress, a local path, or an error.
 */
package com.example.i_upload.data

/**
 * Because the class is sealed, a when can cover all three cases without an else branch.
 */
sealed class DownloadingProgress(open val messageId: String, open val chatRoomId: String) {
    data class Progress(override val messageId: String, override val chatRoomId: String,val progress: Float) : DownloadingProgress(messageId, chatRoomId)
    data class Success(override val messageId: String, override val chatRoomId: String,val localPath: String) : DownloadingProgress(messageId, chatRoomId)
    data class Error(override val messageId: String, override val chatRoomId: String, val error: Throwable) : DownloadingProgress(messageId, chatRoomId)
}
