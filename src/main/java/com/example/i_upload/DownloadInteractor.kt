/*
 * Starts file downloads as background coroutines, either fire-and-forget media saves or
 * per-message downloads that can be toggled, cancelled and tracked. Per-message jobs are kept in
 * downloadingMap by message id. Progress, cancels and errors go to the progress channel, and
 * success goes to the feature request. Starting a message download and handling its completion
 * both lock this instance, which keeps the map entry and the progress entry in step with the job
 * that is actually running.
 */
package com.example.i_upload

import com.example.i_upload.data.DownloadingProgress
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.file.FileHelper
import com.prilebex.domain.attachments.MessageAttachment

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DownloadInteractor(
        private val fileHelper: FileHelper,
        private val progressChannel: FileDownloadingProgressChannel,
        private val featureRequest: UploadFeatureRequest,
        private val dispatchersProvider: DispatchersProvider
) {

    /**
     * Holds only jobs started by downloadFile, keyed by message id; a key being present is what
     * counts as downloading.
     */
    private val downloadingMap: MutableMap<String, Job> = ConcurrentHashMap()

    fun downloadImage(attachment: MessageAttachment): File {

        return downloadMedia(attachment = attachment, targetFile = fileHelper.createTempDownloadImage())
    }

    fun downloadVideo(attachment: MessageAttachment): File {
        return downloadMedia(
                attachment = attachment,
                targetFile = fileHelper.createTempDownloadFile(extension = attachment.extension)
        )
    }

    fun isMessageAttachmentDownloading(messageId: String): Boolean {
        return downloadingMap.containsKey(messageId)
    }

    /**
     * Works as a toggle: while a job for the message is registered it is cancelled, otherwise a
     * new download starts.
     */
    fun startOrStopDownloading(messageId: String, roomId: String, attachment: MessageAttachment) {
        if (isMessageAttachmentDownloading(messageId)) {
            cancelDownload(messageId)
        } else {
            downloadFile(messageId, roomId, attachment)
        }
    }

    private fun downloadMedia(attachment: MessageAttachment, targetFile: File): File {
        // These jobs are not stored in downloadingMap, so this class offers no way to cancel or
        // query them.
        createDownloadJob(
                remotePath = attachment.remotePath,
                targetFile = targetFile,
                fileSize = attachment.size,
                onProgressUpdate = { },
                onCompleted = { error ->
                    if (error == null) {
                        featureRequest.addMediaToGallery(targetFile)
                    }
                }
        )
        // Returned at once, before the job finishes, so the file may still be partly written; it
        // is added to the gallery only if the job ends without error.
        return targetFile
    }

    private fun cancelDownload(messageId: String) {
        // The entry is removed before cancelling, so the completion handler finds no current job,
        // clears the progress entry and, since the cause is CancelledByUserException, reports a
        // user cancel.
        downloadingMap.remove(messageId)?.cancel(CancelledByUserException())
    }

    @Synchronized
    private fun downloadFile(messageId: String, roomId: String, attachment: MessageAttachment) {
        // A still-registered earlier job is cancelled with a plain cancellation; the new job then
        // replaces it in the map, so its completion handler sees an unfinished current job and
        // returns early.
        downloadingMap[messageId]?.cancel()
        val targetFile = fileHelper.createTempDownloadFile(attachment.extension)
        // Zero progress is published before the job starts, so the message shows as downloading at
        // once.
        progressChannel.onProgressChanged(DownloadingProgress.Progress(messageId, roomId, 0f))
        val job = createDownloadJob(
                remotePath = attachment.remotePath,
                targetFile = targetFile,
                fileSize = attachment.size,
                onProgressUpdate = { progress ->
                    progressChannel.onProgressChanged(
                            DownloadingProgress.Progress(messageId, roomId, progress)
                    )
                },
                onCompleted = { error ->
                    onDownloadingCompleted(
                            messageId = messageId,
                            roomId = roomId,
                            targetFile = targetFile,
                            error = error
                    )
                })
        downloadingMap[messageId] = job
        // If the job was already complete when its completion handler was registered, that handler
        // ran at once, before the job was stored here, and would leave this entry behind; this
        // drops it.
        if (job.isCompleted) downloadingMap.remove(messageId)
    }

    private fun createDownloadJob(
            remotePath: String,
            targetFile: File,
            fileSize: Long,
            onProgressUpdate: (progress: Float) -> Unit,
            onCompleted: (error: Throwable?) -> Unit) = GlobalScope.launch(dispatchersProvider.default()) {
        downloadFile(
                remoteTarget = remotePath,
                localTarget = targetFile,
                onProgress = { total ->
                    val progress = total * 100f / fileSize
                    SkylexLog.log("downloading: $progress")
                    if (isActive) onProgressUpdate(progress)
                })
    }.apply {
        // The handler gets null on normal completion, the cancellation exception on cancel, or the
        // failure otherwise, and it may run on whichever thread completes or cancels the job.
        invokeOnCompletion {
            onCompleted(it)
        }
    }

    private fun onDownloadingCompleted(messageId: String, roomId: String, targetFile: File, error: Throwable?) {
        // Cleared for every outcome, so the progress entry never outlives the job. While a newer
        // download for the same message runs, its entry and progress stay and this job's end is
        // not reported.
        synchronized(this) {
            val current = downloadingMap[messageId]
            if (current != null && !current.isCompleted) return
            progressChannel.removeDownloadingProgress(messageId)
            downloadingMap.remove(messageId)
        }
        when {
            error == null -> {
                SkylexLog.log("downloading completed")
                featureRequest.onFileDownloaded(
                        messageId = messageId,
                        roomId = roomId,
                        localPath = targetFile.absolutePath
                )
                featureRequest.addMediaToGallery(targetFile)
            }
            // User cancels are reported only as cancels; any other throwable, plain cancellations
            // included, takes the error path, which the channel also turns into a cancel.
            error is CancelledByUserException -> progressChannel.onDownloadingCancelled(messageId)
            else -> progressChannel.onDownloadingError(messageId, roomId, error)
        }
    }
}
