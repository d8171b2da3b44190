/*
 * Koin module declaring two view models; ChatRoomsVm takes a parameter used as a Koin scope id and
 * resolves its constructor dependency from that scope.
 */
package com.prilebex.skylex_app.features.chat_rooms

import com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms.ChatRoomsVm
import com.prilebex.skylex_app.features.chat_rooms.support_chat_rooms.SupportChatRoomsVm
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val chatRoomsModule = module {
    viewModel { (parentLifecycleOwnerUUID: String) ->
        ChatRoomsVm(
            getKoin().getScope(parentLifecycleOwnerUUID).get()
        )
    }
    viewModel { SupportChatRoomsVm() }
}
