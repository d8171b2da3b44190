package com.prilebex.skylex_app.features.chat.base

import com.prilebex.skylex_app.base.utils.StartIntentHelper
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Each invoke asks Koin again, so whether callers share one StartIntentHelper depends on its
 * definition.
 */
class StartIntentHelperProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (()-> DefinitionParameters)?
) : ()-> StartIntentHelper {
    override fun invoke(): StartIntentHelper {
        return component.getKoin().get(qualifier, parameters)
    }
}
