package com.prilebex.skylex_app.features.chat.base

import com.example.i_upload.data.DownloadingProgress
import kotlinx.coroutines.flow.FlowCollector

internal class FileDownloadedCollector(private val vm: BaseChatRoomVm) : FlowCollector<DownloadingProgress.Success> {

    override suspend fun emit(success: DownloadingProgress.Success) {
        // The message is marked downloaded with its local path before render, so the view shows
        // the file.
        vm.state.markMessageDownloaded(
            messageId = success.messageId, localPath = success.localPath
        )
        vm.render()
    }
}
