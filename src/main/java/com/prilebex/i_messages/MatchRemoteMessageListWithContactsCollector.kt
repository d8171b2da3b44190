package com.prilebex.i_messages

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapResult
import com.prilebex.i_messages.response.RemoteMessageData
import kotlinx.coroutines.flow.FlowCollector

internal class MatchRemoteMessageListWithContactsCollector<T> internal constructor(
    private val collector: FlowCollector<RequestResult<List<RemoteMessageData>>>,
    private val interactor: MessagesInteractor
) : FlowCollector<T> {

    /**
     * Unchecked cast: value must be a RequestResult, and erasure leaves the list's element type
     * unchecked at runtime.
     */
    override suspend fun emit(value: T) = (value as RequestResult<List<RemoteMessageData>>)
        .mapResult(interactor.matchRemoteMessageListWithContactsMapper())
        .run { collector.emit(this) }
}
