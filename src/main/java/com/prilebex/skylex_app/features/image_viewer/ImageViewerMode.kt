/*
 * Describes what the image viewer shows: either a chat attachment with its sender and message
 * time, or a bare image URL. It is Parcelable so it can travel in the fragment's argument bundle.
 */
package com.prilebex.skylex_app.features.image_viewer

import android.os.Parcelable
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.MessageTime
import kotlinx.android.parcel.Parcelize

sealed class ImageViewerMode: Parcelable {
    @Parcelize
    data class ChatAttachment(
        val attachment: MessageAttachment,
        val sender: MessageSender,
        val messageTime: MessageTime,
    ): ImageViewerMode()

    @Parcelize
    data class SingleImage(
        val imageUrl: String
    ): ImageViewerMode()
}
