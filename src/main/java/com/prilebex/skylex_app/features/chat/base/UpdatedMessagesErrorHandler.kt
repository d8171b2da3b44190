package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.MessageUpdateInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing for the error, so the collector gets no failure result and the flow simply ends.
 */
internal class UpdatedMessagesErrorHandler {

    /**
     * Swallows errors from the updated messages flow.
     */
    suspend operator fun invoke(
        collector: FlowCollector<RequestResult<List<MessageUpdateInfo>>>,
        e: Throwable
    ) {
    }
}
