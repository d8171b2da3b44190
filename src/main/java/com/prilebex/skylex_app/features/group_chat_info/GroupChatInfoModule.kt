/*
 * Koin module that creates GroupChatInfoVm from the ChatRoom the fragment passes through
 * parametersOf.
 */
package com.prilebex.skylex_app.features.group_chat_info

import com.prilebex.domain.chat_room.ChatRoom
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val groupChatInfoModule = module {
    viewModel { (room: ChatRoom) -> GroupChatInfoVm(room) }
}
