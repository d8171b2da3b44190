/*
 * Fills in display names on messages from the locally stored contacts. Each public entry point
 * fetches the contacts once through featureRequest.getDbContacts and, on success, runs every
 * message through two passes: one renames the sender, the other renames the sender of the quoted
 * reply. A contact matches when its userId equals the sender id or the reply's senderId, and the
 * first matching contact in the list wins. If the lookup does not succeed, or nothing matches,
 * messages come back unchanged, so callers can always use the result in place of the input.
 */
package com.prilebex.i_messages.helper

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.i_messages.MessagesFeatureRequest
import com.prilebex.i_messages.response.RemoteMessageData

class MessagesMatchHelper(private val featureRequest: MessagesFeatureRequest) {

    /**
     * Keeps every other field of each RemoteMessageData and replaces only its inner message.
     * Contacts are fetched once per call, not once per message.
     */
    suspend fun matchRemoteMessageDataAndContacts(
        messages: List<RemoteMessageData>,
    ): List<RemoteMessageData> {
        return when (val contactsRes = featureRequest.getDbContacts()) {
            is RequestResult.Success -> {
                messages.map { remoteData ->
                    matchRemoteSingleMessageWithContacts(remoteData, contactsRes.data)
                }
            }

            else -> messages
        }
    }

    suspend fun matchMessagesAndContacts(
        messages: List<Message>
    ): List<Message> {
        // Any result other than Success, including a failure, leaves the list untouched instead of
        // passing the error on.
        return when (val contactsRes = featureRequest.getDbContacts()) {
            is RequestResult.Success -> {
                matchMessagesListWithContacts(messages, contactsRes.data)
            }

            else -> messages
        }
    }

    private fun matchMessagesListWithContacts(
        messages: List<Message>,
        contacts: List<ContactInfo>
    ): List<Message> {
        // With an empty contact list, firstOrNull would find nothing and each message would come
        // back unchanged anyway, so this branch only skips the work.
        return if (contacts.isNotEmpty()) {
            // The sender pass runs before the reply pass. They write different fields, so swapping
            // them gives the same result.
            messages
                .map { message ->
                    mapSingleMessageWithContacts(message, contacts)
                }
                .map { message ->
                    mapReplyMessageWithContacts(message, contacts)
                }
        } else messages
    }

    private fun matchRemoteSingleMessageWithContacts(
        message: RemoteMessageData,
        contacts: List<ContactInfo>
    ): RemoteMessageData {
        val mappedForRemoteMessage = mapSingleMessageWithContacts(message.message, contacts)
        val mappedForReplyMessage = mapReplyMessageWithContacts(mappedForRemoteMessage, contacts)
        return message.copy(
            message = mappedForReplyMessage
        )
    }

    private fun mapSingleMessageWithContacts(
        message: Message,
        contacts: List<ContactInfo>
    ): Message {
        // Example: with contacts whose userIds are a and b, a sender.id of b takes b's name, while
        // a sender.id of c keeps whatever name the message already carried.
        val senderContact = contacts.firstOrNull { item ->
            item.userId == message.sender.id
        }
        return if (senderContact != null) {
            message.copy(
                sender = message.sender.copy(
                    name = senderContact.name
                )
            )
        } else message
    }

    private fun mapReplyMessageWithContacts(
        message: Message,
        contacts: List<ContactInfo>
    ): Message {
        val senderContact = contacts.firstOrNull { item ->
            item.userId == message.replyMessage.senderId
        }
        return if (senderContact != null) {
            message.copy(
                replyMessage = message.replyMessage.copy(
                    senderName = senderContact.name
                )
            )
        } else message
    }

}
