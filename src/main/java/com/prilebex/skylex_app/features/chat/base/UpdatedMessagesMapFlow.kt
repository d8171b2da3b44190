package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.MessageUpdateInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wrapper for original [flow] that allows to collect messages and save them to [vm] state.
 */
class UpdatedMessagesMapFlow(
    private val flow: Flow<RequestResult<List<MessageUpdateInfo>>>,
    private val vm: BaseChatRoomVm
) : Flow<RequestResult<List<MessageUpdateInfo>>> {
    override suspend fun collect(collector: FlowCollector<RequestResult<List<MessageUpdateInfo>>>) {
        // Every collect wraps the given collector anew, so each collection of this flow writes its
        // successful results into vm state again.
        flow.collect(
            UpdatedMessagesMapCollector(
                collector = collector,
                vm = vm
            )
        )
    }
}
