package com.prilebex.skylex_app.features.chat.base

import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ChatRoomsInteractorInject(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ChatRoomsInteractor {
    /**
     * Each call resolves from the component's Koin container. A null qualifier selects the
     * unqualified definition.
     */
    override fun invoke(): ChatRoomsInteractor = component.getKoin().get<ChatRoomsInteractor>(
        qualifier,
        parameters,
    )
}
