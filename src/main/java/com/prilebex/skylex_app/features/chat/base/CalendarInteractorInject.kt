package com.prilebex.skylex_app.features.chat.base

import com.prilebex.i_calendly.CalendarInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CalendarInteractorInject(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> CalendarInteractor {
    /**
     * Each call resolves from the component's Koin container. A null qualifier selects the
     * unqualified definition.
     */
    override fun invoke(): CalendarInteractor = component.getKoin().get<CalendarInteractor>(
        qualifier,
        parameters,
    )
}
