package com.prilebex.skylex_app.features.chat.base

import com.prilebex.i_chat_rooms.helper.ChatRoomMatchHelper
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ChatRoomMatchHelperInject(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ChatRoomMatchHelper {
    /**
     * Each call resolves from the component's Koin container. A null qualifier selects the
     * unqualified definition, and null parameters pass none.
     */
    override fun invoke(): ChatRoomMatchHelper = component.getKoin().get<ChatRoomMatchHelper>(
        qualifier,
        parameters,
    )
}
