/*
 * Answers neighbour questions by adapter position over chatMessages, for
 * ChatMessagesItemDecorator. The list must be kept in step with the adapter's items.
 */
package com.prilebex.skylex_app.features.chat.controller

import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message

class ChatItemsDecoratorPredicate {

    var chatMessages: List<SelectableData<Message>> = emptyList()

    fun isSameMessageType(position: Int, nextPosition: Int) =
        isIncomingMessage(position) == isIncomingMessage(nextPosition)

    /**
     * An out-of-range position or a missing message counts as not incoming, so it matches outgoing
     * neighbours.
     */
    private fun isIncomingMessage(position: Int) =
        chatMessages.getOrNull(position)?.data?.isIncoming ?: false

    /**
     * With an empty list lastPosition is -1, and this is false for position 0.
     */
    fun hasNextItem(currentPosition: Int, lastPosition: Int) = currentPosition < lastPosition

    fun hasPrevItem(currentPosition: Int) = currentPosition > 0

}
