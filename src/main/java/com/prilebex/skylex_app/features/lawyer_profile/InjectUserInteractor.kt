package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.i_user.UserInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Nothing is cached here. Each call resolves the interactor from Koin with the given qualifier and
 * parameters.
 */
class InjectUserInteractor(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<UserInteractor> {
    override fun invoke(): UserInteractor =
        component.getKoin().get(qualifier, parameters)
}
