package com.prilebex.skylex_app.features.chat.base

import com.prilebex.i_messages.MessagesInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Defers the MessagesInteractor lookup until invoked; Koin throws if no matching definition is
 * registered at that moment.
 */
class MessagesInteractorProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (()-> DefinitionParameters)?
) : ()-> MessagesInteractor {
    override fun invoke(): MessagesInteractor {
        return component.getKoin().get(qualifier, parameters)
    }
}
