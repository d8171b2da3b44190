/*
 * Registers support chat dependencies with Koin: a view model built from a ChatRoomMode passed in
 * by the caller, plus audio playback and recording helpers.
 */
package com.prilebex.skylex_app.features.support_chat

import com.prilebex.i_audio_record.AudioRecordInteractor
import com.prilebex.i_audio_record.utils.AudioRecordHelper
import com.prilebex.skylex_app.base.utils.audio.AudioPlayProgressChannel
import com.prilebex.skylex_app.base.utils.audio.AudioPlayerHelper
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val supportChatModule = module {
    viewModel { (mode: ChatRoomMode) -> SupportChatVm(mode, get()) }

    // Scoped to SupportChatFragment, so each fragment scope gets its own audio instances.
    scope<SupportChatFragment> {
        scoped { AudioPlayProgressChannel() }
        scoped { AudioPlayerHelper(get(), get()) }
        scoped { AudioRecordInteractor(get(), get()) }
        scoped { AudioRecordHelper() }
    }
}
