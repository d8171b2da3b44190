package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.MessageUpdateInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Matches the shape of a Flow.catch handler. The collector is never used, so downstream gets no
 * error result.
 */
internal class DeletedMessagesErrorHandler :
    suspend (FlowCollector<RequestResult<List<MessageUpdateInfo>>>, Throwable) -> Unit {

    // Upstream errors are swallowed; the flow just completes.
    override suspend fun invoke(
        collector: FlowCollector<RequestResult<List<MessageUpdateInfo>>>,
        e: Throwable
    ) {
    }
}
