/*
 * Registers PickChatMembersVm with Koin so the fragment can obtain it.
 */
package com.prilebex.skylex_app.features.create_group_chat.pick_members

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val pickChatMembersModule = module {
    viewModel { PickChatMembersVm() }
}
