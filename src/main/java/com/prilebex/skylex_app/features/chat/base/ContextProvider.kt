package com.prilebex.skylex_app.features.chat.base

import android.content.Context
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the Context from Koin per call; a null qualifier means the default, unnamed binding.
 */
class ContextProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (()-> DefinitionParameters)?
) : ()-> Context {
    override fun invoke(): Context {
        return component.getKoin().get(qualifier, parameters)
    }
}
