package com.prilebex.skylex_app.features.chat.base

import com.prilebex.skylex_app.features.chat.data.CurrentChatRoomHolder
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the CurrentChatRoomHolder per call, so the holder comes from the container instead of
 * being captured at construction.
 */
class CurrentChatRoomHolderProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (()-> DefinitionParameters)?
) : ()-> CurrentChatRoomHolder {
    override fun invoke(): CurrentChatRoomHolder {
        return component.getKoin().get(qualifier, parameters)
    }
}
