/*
 * Says whether a reply preview shows; when visible it carries the quoted message and a group-chat
 * flag.
 */
package com.prilebex.skylex_app.features.chat.data

import com.prilebex.domain.messages.ReplyMessage

sealed class ReplyMessageState {
    data class Visible(val isGroupChat: Boolean, val replyMessage: ReplyMessage) : ReplyMessageState()
    object Hidden : ReplyMessageState()
}
