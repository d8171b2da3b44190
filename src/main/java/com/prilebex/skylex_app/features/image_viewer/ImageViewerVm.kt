/*
 * Saves a chat attachment image to the device on request and reports the resulting file path in a
 * toast.
 */
package com.prilebex.skylex_app.features.image_viewer

import android.content.Context

import com.example.i_upload.DownloadInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.core.inject

private const val DOWNLOAD_IMAGE_DELAY = 500L

class ImageViewerVm(
    private val mode: ImageViewerMode
) : BaseVm<ImageViewerState>() {

    private val downloadInteractor: DownloadInteractor by inject()
    private val context: Context by inject()

    override val state: ImageViewerState = ImageViewerState()

    fun downloadFile() {
        // Only chat attachments can be downloaded, so any other mode returns without doing
        // anything.
        val attachment = (mode as? ImageViewerMode.ChatAttachment)?.attachment ?: return
        launch(dispatchers.main()) {
            // Waits half a second before the download starts.
            delay(DOWNLOAD_IMAGE_DELAY)
            val file = downloadInteractor.downloadImage(attachment)
            // The file's absolute path is formatted into the message string.
            messageController.showToast(context.getString(R.string.image_viewer_downloaded, file.absoluteFile))
        }
    }
}
