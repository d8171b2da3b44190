/*
 * Registers FillGroupChatInfoVm with Koin, building it from the member list the fragment passes
 * through parametersOf.
 */
package com.prilebex.skylex_app.features.create_group_chat.fill_group_chat_info

import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val fillGroupChatInfoModule = module {
    viewModel { (members: List<ChatMemberInfo>) ->
        FillGroupChatInfoVm(members)
    }
}
