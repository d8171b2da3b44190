package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.forceSet
import com.prilebex.skylex_app.base.vm.LoadingState
import kotlinx.coroutines.flow.FlowCollector

internal class InitialMessagesCollector(
    private val vm: BaseChatRoomVm,
) : FlowCollector<RequestResult<List<ChatMessageMetadata>>> {

    override suspend fun emit(value: RequestResult<List<ChatMessageMetadata>>) = vm.handleResultWithError(
        value,
        {
            vm.state.messagesManager.addInitialMessages(it.data)
            vm.state.mapInitialState()

            vm.state.loading = LoadingState.None

            // Live subscriptions start only after a successful initial load. On failure none are
            // started and the load state is set to Error.
            vm.subscribeToNewMsgs()
            vm.subscribeToDeletedMessages()
            vm.subscribeToUpdatedMessages()

            vm.state.scrollToStart.forceSet(true)

            vm.render()
        },
        {
            vm.state.initialLoadState = ChatRoomLoadState.Error
            vm.onError(it)
        },
    )
}
