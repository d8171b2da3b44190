package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.MessageUpdateInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector behind the map step of the updated messages flow.
 *
 * Stores successfully loaded messages in the [vm] state and then passes every result on to [collector].
 */
class UpdatedMessagesMapCollector<T>(
    private val collector: FlowCollector<T>,
    private val vm: BaseChatRoomVm
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast: a value that is not a RequestResult throws ClassCastException here, so T
        // must always be RequestResult.
        value as RequestResult<*>
        if (value is RequestResult.Success) {
            // Element types are not checked by this cast; a wrong list type fails later, where
            // elements are read.
            vm.state.addNewMessages(value.data as List<MessageUpdateInfo>)
        }
        // Forwarded after saving, so downstream sees state already holding the new messages;
        // failures pass through unchanged.
        collector.emit(value)
    }
}
