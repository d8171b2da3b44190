package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.messages.MessageUpdateInfo
import kotlinx.coroutines.flow.FlowCollector

internal class UpdatedMessagesCollector(
    private val vm: BaseChatRoomVm
) : FlowCollector<RequestResult<List<MessageUpdateInfo>>> {

    /**
     * On success rebuilds the initial state and renders it again.
     */
    override suspend fun emit(value: RequestResult<List<MessageUpdateInfo>>) {
        vm.handleResult(value) {
            // Rebuild before rendering; swapping these calls would render the state from before
            // this update.
            vm.state.mapInitialState()
            vm.render()
        }
    }
}
