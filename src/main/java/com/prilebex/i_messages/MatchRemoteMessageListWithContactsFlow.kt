package com.prilebex.i_messages

import com.prilebex.base.utils.RequestResult
import com.prilebex.i_messages.response.RemoteMessageData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Lazy: nothing runs until collect, and each collection re-collects source, mapping every result
 * through contact matching.
 */
internal class MatchRemoteMessageListWithContactsFlow constructor(
    private val source: Flow<RequestResult<List<RemoteMessageData>>>,
    private val interactor: MessagesInteractor
) : Flow<RequestResult<List<RemoteMessageData>>> {

    override suspend fun collect(collector: FlowCollector<RequestResult<List<RemoteMessageData>>>) =
        source.collect(MatchRemoteMessageListWithContactsCollector(collector, interactor))
}
