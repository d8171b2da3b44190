package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Each invocation resolves from Koin's root scope; a null qualifier or null parameters means the
 * default binding, unparameterised.
 */
class DeeplinkInteractorProvider(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> DefinitionParameters)?,
) : () -> Any? {
  override fun invoke(): DeeplinkInteractor = component.getKoin()._scopeRegistry.rootScope.get(qualifier = qualifier,
      parameters = parameters)
}
