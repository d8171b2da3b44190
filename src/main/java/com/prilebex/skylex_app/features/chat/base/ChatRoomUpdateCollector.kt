package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Routes every result through vm.handleResult, with ChatRoomUpdateSuccessHandler run for
 * successful ones.
 */
internal class ChatRoomUpdateCollector(private val vm: BaseChatRoomVm) : FlowCollector<RequestResult<*>> {

    override suspend fun emit(result: RequestResult<*>) = vm.handleResult(
        result = result, successHandler = ChatRoomUpdateSuccessHandler(vm)
    )
}
