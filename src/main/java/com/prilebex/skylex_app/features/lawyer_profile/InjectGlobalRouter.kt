package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.navigation.GlobalRouter
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The router is looked up in Koin on each call. Null qualifier and parameters select the default
 * definition.
 */
class InjectGlobalRouter(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<GlobalRouter> {
    override fun invoke(): GlobalRouter =
        component.getKoin().get(qualifier, parameters)
}
