package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.MessageUpdateInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NewMessagesFlow(
    private val upstream: Flow<RequestResult<List<MessageUpdateInfo>>>,
    private val vm: BaseChatRoomVm
) : Flow<RequestResult<List<MessageUpdateInfo>>> {

    // Successful results are added to the state before being passed on unchanged.
    override suspend fun collect(collector: FlowCollector<RequestResult<List<MessageUpdateInfo>>>) {
        // Success data is added to the state before emit, so a downstream collector that rebuilds
        // and renders already sees it. Other results pass through without touching state.
        upstream.collect { result ->
            if (result is RequestResult.Success) vm.state.addNewMessages(result.data)
            collector.emit(result)
        }
    }
}
