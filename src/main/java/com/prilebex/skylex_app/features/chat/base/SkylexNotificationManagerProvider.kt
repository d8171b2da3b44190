package com.prilebex.skylex_app.features.chat.base

import com.prilebex.skylex_app.features.notifications.manager.SkylexNotificationManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Looks up the notification manager lazily on every invoke, using the given qualifier and
 * parameters unchanged.
 */
class SkylexNotificationManagerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (()-> DefinitionParameters)?
) : ()-> SkylexNotificationManager {
    override fun invoke(): SkylexNotificationManager {
        return component.getKoin().get(qualifier, parameters)
    }
}
