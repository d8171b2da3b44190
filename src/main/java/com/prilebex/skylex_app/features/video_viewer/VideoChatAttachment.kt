/*
 * Bundles a message attachment with its sender and message time as a Parcelable, so it can be
 * passed in a Bundle or Intent.
 */
package com.prilebex.skylex_app.features.video_viewer

import android.os.Parcelable
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.MessageTime
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoChatAttachment(
    val attachment: MessageAttachment,
    val sender: MessageSender,
    val messageTime: MessageTime
) : Parcelable
