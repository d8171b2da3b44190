/*
 * Koin bindings for the group chat room. The view model is created with the ChatRoomMode passed in
 * when it is requested. The audio progress channel, player and recording helpers are scoped to
 * GroupChatRoomFragment, so each fragment scope shares one set.
 */
package com.prilebex.skylex_app.features.group_chat_room

import com.prilebex.i_audio_record.AudioRecordInteractor
import com.prilebex.i_audio_record.utils.AudioRecordHelper
import com.prilebex.skylex_app.base.utils.audio.AudioPlayProgressChannel
import com.prilebex.skylex_app.base.utils.audio.AudioPlayerHelper
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val groupChatRoomModule = module {
    viewModel { (mode: ChatRoomMode) -> GroupChatRoomVm(mode) }

    scope<GroupChatRoomFragment> {
        scoped { AudioPlayProgressChannel() }
        scoped { AudioPlayerHelper(get(), get()) }
        scoped { AudioRecordInteractor(get(), get()) }
        scoped { AudioRecordHelper() }
    }
}
