/*
 * Koin definitions for the chat room: a view model built from a supplied mode, audio objects
 * shared within a ChatRoomFragment scope, and a new attachment viewer on each injection.
 */
package com.prilebex.skylex_app.features.chat_room

import com.prilebex.i_audio_record.AudioRecordInteractor
import com.prilebex.i_audio_record.utils.AudioRecordHelper
import com.prilebex.skylex_app.base.utils.audio.AudioPlayProgressChannel
import com.prilebex.skylex_app.base.utils.audio.AudioPlayerHelper
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.utils.AttachmentViewer
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val chatRoomModule = module {
    // The caller must pass the mode as an injection parameter.
    viewModel { (mode: ChatRoomMode) ->
        ChatRoomVm(mode)
    }

    // Each scoped object is created once per fragment scope.
    scope<ChatRoomFragment> {
        //audio playback and recording for the chat room screen
        scoped {
            AudioPlayProgressChannel()
        }

        scoped {
            AudioPlayerHelper(get(), get())
        }

        scoped {
            AudioRecordInteractor(fileHelper = get(), audioRecordHelper = get())
        }

        scoped {
            AudioRecordHelper()
        }
    }

    factory {
        AttachmentViewer()
    }
}
