/*
 * Passes upload-module callbacks on to the messaging layer. Successful uploads and finished
 * downloads are recorded through MessagesInteractor, and a recorded download is then announced on
 * the progress channel. Both record calls run in GlobalScope coroutines on the default dispatcher,
 * so the callbacks return at once and the work is not tied to any caller's lifetime. Upload errors
 * are only logged, progress ticks are dropped, and saved files can be handed to the system media
 * scanner.
 */
package com.prilebex.skylex_app.mediator

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.i_upload.FileDownloadingProgressChannel
import com.example.i_upload.UploadFeatureRequest
import com.example.i_upload.data.DownloadingProgress
import com.example.i_upload.data.UploadingProgress
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.doOnSuccess
import com.prilebex.i_messages.MessagesInteractor
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UploadFeatureRequestImpl(
    private val context: Context,
    private val dispatchersProvider: DispatchersProvider,
    private val msgsInteractor: MessagesInteractor,
    internal val channel: FileDownloadingProgressChannel
) : UploadFeatureRequest {

    override fun onFileUploaded(result: UploadingProgress) {
        when (result) {
            is UploadingProgress.Success -> {
                // This is fire-and-forget: the callback returns before the message is marked, and
                // the result of markMessageUploaded is never inspected.
                GlobalScope.launch(dispatchersProvider.default()) {
                    msgsInteractor.markMessageUploaded(
                        result.chatRoomId,
                        result.messageId,
                        result.remoteUrl,
                        result.notificationType
                    )
                }
            }
            is UploadingProgress.Error -> {
                SkylexLog.log("uploading file error: ${result.error}")
            }
            is UploadingProgress.Progress -> {
                // progress updates are ignored
            }
        }
    }

    override fun onFileDownloaded(messageId: String, roomId: String, localPath: String) {
        GlobalScope.launch(dispatchersProvider.default()) {
           val result = msgsInteractor.markMessageDownloaded(roomId, messageId, localPath)
            // Channel listeners hear about a download only after the message has been marked
            // locally; if marking fails, nothing is sent.
            result.doOnSuccess {
                channel.onDownloadingCompleted(DownloadingProgress.Success(messageId, roomId, localPath))
            }
        }
    }

    override fun addMediaToGallery(file: File) {
        val uri = Uri.fromFile(file)
        try {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = uri
            // Asks the media scanner to index the file so that it shows up in gallery apps; any
            // exception here is printed and swallowed rather than thrown to the caller.
            context.applicationContext.sendBroadcast(mediaScanIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
