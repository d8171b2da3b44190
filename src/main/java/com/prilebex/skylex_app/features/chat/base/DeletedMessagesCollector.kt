package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import kotlinx.coroutines.flow.FlowCollector

internal class DeletedMessagesCollector(private val vm: BaseChatRoomVm) : FlowCollector<RequestResult<*>> {

    /**
     * On success, state is rebuilt with mapInitialState before render, so the view shows the
     * rebuilt state.
     */
    override suspend fun emit(result: RequestResult<*>) = vm.handleResult(result = result) {
        vm.state.mapInitialState()
        vm.render()
    }
}
