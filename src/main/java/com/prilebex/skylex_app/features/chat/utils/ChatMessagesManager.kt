/*
 * Keeps the chat's messages, each wrapped in SelectableData and ordered newest first by msgTime. A
 * full load replaces the whole list. An update batch is applied in a fixed order: removals first,
 * then additions and updates whose ids were not removed, then a re-sort. The list is shared
 * mutable state that messages exposes directly.
 */
package com.prilebex.skylex_app.features.chat.utils

import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageUpdateInfo
import com.prilebex.domain.messages.Type

class ChatMessagesManager {
    private val _messages: MutableList<SelectableData<Message>> = mutableListOf()

    val messages: MutableList<SelectableData<Message>>
        get() = _messages

    val hasMessages: Boolean
        get() = _messages.isNotEmpty()

    fun addInitialMessages(data: List<Message>) {
        with(_messages) {
            clear()
            addAll(data.map { SelectableData(it) })
            sortByDescending { it.data.msgTime }
        }
    }

    @Synchronized
    fun addNewMessages(data: List<MessageUpdateInfo>) {
        // Removals run first so their ids can filter out the other events. For example, an id that
        // is both Added and Removed in one batch ends up absent.
        val removed = handleRemovedMessages(data.filter { it.actionType is Type.Removed })

        handleAddedMessages(data.filter {
            it.actionType is Type.Added && it.message.id !in removed
        })
        handleUpdatedMessages(data.filter {
            it.actionType is Type.Updated && it.message.id !in removed
        })

        // Additions and unknown updates are put at the front regardless of time, so this sort
        // restores newest-first order.
        _messages.sortByDescending { it.data.msgTime }
    }

    /**
     * Returns the removed message, or null when no entry has that id; only the first match is
     * removed.
     */
    fun removeMessageById(messageId: String): Message? {
        val index = _messages.indexOfFirst { it.data.id == messageId }

        return if (index != -1) {
            _messages.removeAt(index).data
        } else {
            null
        }
    }

    private fun handleRemovedMessages(data: List<MessageUpdateInfo>): Set<String> =
        data
            .map { it.message.id }
            .toSet()
            .also {
                _messages.removeAll { currentMessage ->
                    currentMessage.data.id in it
                }
            }

    private fun handleAddedMessages(data: List<MessageUpdateInfo>) {
        val toAdd =
            data
                .map { it.message }
                .filter { addedMessage ->
                    _messages.none { it.data.id == addedMessage.id }
                }

        _messages.addAll(0, toAdd.map { SelectableData(it) })
    }

    private fun handleUpdatedMessages(data: List<MessageUpdateInfo>) {
        data
            .map { it.message }
            .forEach { updatedMessage ->
                val index = _messages.indexOfFirst { it.data.id == updatedMessage.id }

                if (index != -1) {
                    _messages.removeAt(index)
                    _messages.add(index, SelectableData(updatedMessage))
                } else {
                    // An update for an id not in the list is inserted as a new message.
                    _messages.add(0, SelectableData(updatedMessage))
                }
            }
    }
}
