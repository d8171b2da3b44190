/*
 * Reports an upload for one message in one chat room as progress, an error, or success with its
 * remote URL and notification type.
 */
package com.example.i_upload.data

import com.prilebex.domain.notification.NotificationType

sealed class UploadingProgress(
    open val messageId: String,
    open val chatRoomId: String
) {
    data class Progress(override val messageId: String, override val chatRoomId: String,val progress:Float): UploadingProgress(messageId,chatRoomId)
    /**
     * Only the success state carries a NotificationType, alongside the remote URL.
     */
    data class Success(override val messageId: String, override val chatRoomId: String, val remoteUrl: String, val notificationType: NotificationType): UploadingProgress(messageId, chatRoomId)
    data class Error(override val messageId: String, override val chatRoomId: String, val error:Throwable): UploadingProgress(messageId,chatRoomId)
}
