package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.skylex_app.base.utils.StartIntentHelper
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Invoking this performs a Koin lookup in the root scope each time, with the given qualifier and
 * parameters.
 */
class StartIntentHelperProvider(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> DefinitionParameters)?,
) : () -> Any? {
  override fun invoke(): StartIntentHelper = component.getKoin()._scopeRegistry.rootScope.get(qualifier = qualifier, parameters = parameters)
}
