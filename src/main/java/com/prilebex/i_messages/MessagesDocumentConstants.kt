package com.prilebex.i_messages

object MessagesDocumentConstants {
    const val SENDER_ID = "sender_id"
    const val SENDER_NAME = "sender_name"
    const val MSG_TEXT = "msg_text"
    const val MSG_TIME = "msg_epoch"
    const val MSG_TYPE = "type"
    const val MSG_ATTACHMENTS = "attachments"
    const val MSG_ATTACHMENT_DURATION = "duration"
    const val MSG_ATTACHMENT_PATH = "path"
    const val MSG_ATTACHMENT_NAME = "name"
    const val MSG_ATTACHMENT_SIZE = "size"
    const val MSG_ATTACHMENT_MIME = "mimeType"
    const val MSG_STATUS = "status"

    const val MSG_REPLY_MESSAGE = "reply_message"
    const val MSG_REPLY_MESSAGE_ID = "message_id"
    /**
     * Same strings as SENDER_ID and SENDER_NAME, so reply fields and message fields cannot share
     * one map without overwriting each other.
     */
    const val MSG_REPLY_SENDER_ID = "sender_id"
    const val MSG_REPLY_SENDER_NAME = "sender_name"
    const val MSG_REPLY_TEXT = "text"
}
