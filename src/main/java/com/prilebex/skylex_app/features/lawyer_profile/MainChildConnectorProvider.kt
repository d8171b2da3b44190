package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.skylex_app.features.main.MainChildConnector
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Lookups always go to the root scope, never a feature scope, and run anew on each call.
 */
class MainChildConnectorProvider(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> DefinitionParameters)?,
) : () -> Any? {
  override fun invoke(): MainChildConnector = component.getKoin()._scopeRegistry.rootScope.get(qualifier = qualifier,
      parameters = parameters)
}
