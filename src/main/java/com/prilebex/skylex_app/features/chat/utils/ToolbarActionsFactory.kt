/*
 * Builds a message's toolbar actions in this order: Delete only for outgoing messages, Copy only
 * when there are no attachments, and Reply always.
 */
package com.prilebex.skylex_app.features.chat.utils

import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.features.chat.data.ToolbarAction

class ToolbarActionsFactory {
    fun createActionsByMessage(message: Message): List<ToolbarAction> {
        val result = mutableListOf<ToolbarAction>()

        if (!message.isIncoming) {
            result.add(ToolbarAction.Delete)
        }
        if (!message.hasAttachments) {
            result.add(ToolbarAction.Copy)
        }
        result.add(ToolbarAction.Reply)

        return result
    }
}
