package com.prilebex.skylex_app.features.chat.base

import com.prilebex.i_user.UserInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the UserInteractor from Koin on each call; a null qualifier selects the unqualified
 * definition.
 */
class UserInteractorProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (()-> DefinitionParameters)?
) : ()-> UserInteractor {
    override fun invoke(): UserInteractor {
        return component.getKoin().get(qualifier, parameters)
    }
}
