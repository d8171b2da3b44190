package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.i_auth.AuthInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Every call repeats the root-scope lookup, so whether the instance is shared depends on its Koin
 * definition.
 */
class AuthInteractorProvider(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> DefinitionParameters)?,
) : () -> Any? {
  override fun invoke(): AuthInteractor = component.getKoin()._scopeRegistry.rootScope.get(qualifier = qualifier, parameters = parameters)
}
