/*
 * Builds a Message with a sender, two attachments of different types and a reply. It writes the
 * message to an Android Parcel, rewinds, and reads it back through Message.createFromParcel,
 * expecting a value equal to the original.
 */
package com.prilebex.domain

import android.os.Parcel
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.messages.ReplyMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DomainParcelTest {

    @Test
    fun `a message with sender, attachments and reply survives a parcel`() {
        // The attachments cover both an audio type and an image type, and one has an empty local
        // path. Together with the fractional MessageTime(2, 500_000_000), every kind of nested
        // value passes through the parcel.
        val message = Message(
            "m1", "r1", MessageSender("u1", "Ann"), MessageTime(2, 500_000_000), "hi", true,
            MessageStatus.fromValue(0), MessageType.fromValue(0),
            listOf(
                MessageAttachment("a.aac", 10, AttachmentType.AudioType("audio/aac", 1500), "remote/a", "/local/a"),
                MessageAttachment("b.png", 20, AttachmentType.ImageType("image/png"), "remote/b", ""),
            ),
            ReplyMessage("m0", "u2", "Bob", "hello"),
        )
        val parcel = Parcel.obtain().apply {
            message.writeToParcel(this, 0)
            // Writing leaves the parcel position at the end of the data. Without the rewind,
            // createFromParcel would start reading past everything written.
            setDataPosition(0)
        }
        val read = Message.createFromParcel(parcel)
        assertEquals(message, read)
    }
}
