package com.prilebex.skylex_app.features.chat.base

import com.prilebex.i_avatars.AvatarsInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Looks the AvatarsInteractor up on every invoke, not at construction, so the provider can exist
 * before the definition does.
 */
class AvatarsInteractorProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (()-> DefinitionParameters)?
) : ()-> AvatarsInteractor {
    override fun invoke(): AvatarsInteractor {
        return component.getKoin().get(qualifier, parameters)
    }
}
