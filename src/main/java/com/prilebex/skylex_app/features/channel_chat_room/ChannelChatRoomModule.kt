/*
 * Registers Koin bindings for the channel chat room. The view model is built from a ChatRoomMode
 * passed as a parameter, and the audio playback and recording helpers live in the fragment's
 * scope.
 */
package com.prilebex.skylex_app.features.channel_chat_room

import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.file.FileHelper
import com.prilebex.i_audio_record.AudioRecordInteractor
import com.prilebex.i_audio_record.utils.AudioRecordHelper
import com.prilebex.skylex_app.base.utils.audio.AudioPlayProgressChannel
import com.prilebex.skylex_app.base.utils.audio.AudioPlayerHelper
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val channelChatRoomModule = module {
	viewModel { (mode: ChatRoomMode) -> ChannelChatRoomVm(mode) }

	scope<ChannelChatRoomFragment> {
		scoped { AudioPlayProgressChannel() }
		// Gets the scoped progress channel, so the player reports to the same instance that others
		// in this fragment scope see.
		scoped { AudioPlayerHelper(get<AudioPlayProgressChannel>(), get<DispatchersProvider>()) }
		scoped { AudioRecordInteractor(get<FileHelper>(), get<AudioRecordHelper>()) }
		scoped { AudioRecordHelper() }
	}
}
