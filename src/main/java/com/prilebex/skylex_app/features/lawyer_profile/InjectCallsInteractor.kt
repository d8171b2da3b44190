package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.i_calls.CallsInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Each call resolves the interactor from Koin. A null qualifier or null parameters use the default
 * definition.
 */
class InjectCallsInteractor(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<CallsInteractor> {
    override fun invoke(): CallsInteractor =
        component.getKoin().get(qualifier, parameters)
}
