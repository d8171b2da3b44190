/*
 * Registers CreateChatVm with Koin so the fragment can inject it.
 */
package com.prilebex.skylex_app.features.create_chat

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val createChatModule = module {
    viewModel { CreateChatVm() }
}
