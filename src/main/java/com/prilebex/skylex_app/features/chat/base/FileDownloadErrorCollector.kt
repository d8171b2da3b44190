package com.prilebex.skylex_app.features.chat.base

import com.example.i_upload.data.DownloadingProgress
import com.prilebex.skylex_app.R
import kotlinx.coroutines.flow.FlowCollector

internal class FileDownloadErrorCollector(private val vm: BaseChatRoomVm) : FlowCollector<DownloadingProgress.Error> {

    /**
     * A download error only shows a toast. State is not changed and nothing re-renders.
     */
    override suspend fun emit(e: DownloadingProgress.Error) {
        vm.messageController.showToast(
            resId = R.string.chat_messages_download_error
        )
    }
}
