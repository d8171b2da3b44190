package com.prilebex.skylex_app.features.chat.base

import android.Manifest
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.select_file.utils.PermissionsHelper
import com.prilebex.skylex_app.view.ChatInputWithAudioView
import com.prilebex.skylex_app.view.RecordAudioView

/**
 * Joins a chat screen's composer (v_input) to its voice recorder (v_record_audio): a press on the mic
 * asks for the microphone permission, or starts recording and hands the rest of the gesture to the
 * recorder, whose release sends the voice message and whose slide to cancel drops it.
 */
class BaseChatRoomBinder {

    fun initChatInputView(
        root: ViewGroup,
        fragment: Fragment,
        recordAudioPermissionResult: ActivityResultLauncher<String>,
        vm: BaseChatRoomVm<BaseChatRoomState>
    ) {
        val inputView = root.findViewById<ChatInputWithAudioView>(R.id.v_input)
        val recordView = root.findViewById<RecordAudioView>(R.id.v_record_audio)

        // The fragment's onAudioPermissionsResult enables recording once the permission is granted.
        inputView.onAudioPermissionsRequired = {
            recordAudioPermissionResult.launch(Manifest.permission.RECORD_AUDIO)
        }
        inputView.onRecordAudioTapped = {
            recordView.startRecord()
            vm.startRecordAudio()
            inputView.touchDelegate = recordView.inTouchDelegate
        }
        recordView.onRecordStopped = { success ->
            if (success) vm.stopRecordAudio() else vm.cancelRecordAudio()
            // The rest of this gesture is ignored; the next press starts a new recording.
            inputView.enableRecordAudio(true)
        }
        inputView.enableRecordAudio(PermissionsHelper.hasRecordAudioPermissions(fragment))
        inputView.doOnLayout { recordView.initViewSize(it.height) }
    }
}
