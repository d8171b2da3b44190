package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.i_analytics.AnalyticsInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * A lazy provider. Koin is asked for the instance on every call, with a null qualifier meaning the
 * unqualified definition.
 */
class InjectAnalyticsInteractor(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AnalyticsInteractor> {
    override fun invoke(): AnalyticsInteractor =
        component.getKoin().get(qualifier, parameters)
}
