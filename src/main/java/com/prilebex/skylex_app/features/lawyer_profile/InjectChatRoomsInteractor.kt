package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * A lazy provider. Each call asks Koin for the interactor, with a null qualifier meaning the
 * unqualified definition.
 */
class InjectChatRoomsInteractor(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ChatRoomsInteractor> {
    override fun invoke(): ChatRoomsInteractor =
        component.getKoin().get(qualifier, parameters)
}
