/*
 * Runs attachment uploads one at a time inside a foreground service, driven by intents whose
 * extras are filled by the companion helpers. Each start command either queues an UploadData or
 * drops queued and running uploads that match a room and message id. startUploading takes the head
 * of the queue and launches its upload in the service scope. That job's completion handler clears
 * the progress entry, resets the active state, starts the next item and stops the service once
 * nothing is left. The queue, hasActiveUploading and uploadingData are shared between command
 * handling and that handler.
 */
package com.prilebex.skylex_app.features.file_upload

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.example.i_upload.FileUploadingProgressChannel
import com.example.i_upload.UploadInteractor
import com.example.i_upload.data.UploadingProgress
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.notification.NotificationType
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.features.file_upload.data.UploadData

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

class FileUploadingService : Service(), CoroutineScope {

    private val dispatchersProvider: DispatchersProvider by inject()
    private val uploadInteractor: UploadInteractor by inject()
    private val uploadingChannel: FileUploadingProgressChannel by inject()

    /**
     * A SupervisorJob keeps one failed upload from cancelling the scope, so later uploads can
     * still be launched.
     */
    private val job: Job = SupervisorJob()
    override val coroutineContext: CoroutineContext =
        job + dispatchersProvider.default()

    private val uploadingQueue: Queue<UploadData> = ConcurrentLinkedQueue<UploadData>()
    /**
     * A placeholder job that lets deleteUploadingData call cancel() before any upload has started.
     */
    private var uploadingProcessJob: Job = Job()
    /**
     * Set when an item is polled and cleared in the completion handler; together with queue
     * emptiness it decides whether to start the next item or stop the service.
     */
    private var hasActiveUploading = false

    /**
     * Holds the item being uploaded, or the empty value when idle; deletes compare against it
     * because a polled item is no longer in the queue.
     */
    private var uploadingData = UploadData.empty()

    override fun onCreate() {
        super.onCreate()
        // Going foreground in onCreate means the service is foreground before any command is
        // handled.
        showNotification()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        checkNewCommand(intent)
        // With START_STICKY the system may restart the service with a null intent, which
        // checkNewCommand ignores.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        // Cancelling the children also cancels the running upload, and its completion handler
        // still runs.
        job.cancelChildren()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun showNotification() {
        val notificationManager: NotificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        val notification: Notification = createNotification()
        // The channel is created before startForeground so the notification has a channel to post
        // to on API 26 and above.
        createChannelIfNeeded(notificationManager, CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
        startForeground(NOTIFICATION_ID, notification)
    }

    private fun createNotification(): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setSmallIcon(R.drawable.ic_logo)
            setContentTitle(getString(R.string.file_uploading_title))
            setContentText(getString(R.string.file_uploading_message))
            setColor(color(R.color.colorPrimary))
            setColorized(true)
            setOngoing(true)
            setAutoCancel(false)
            setCategory(NotificationCompat.CATEGORY_PROGRESS)
            setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            setContentIntent(null)
            setDeleteIntent(null)
        }.build()
    }

    private fun createChannelIfNeeded(nm: NotificationManager,
                                      channelId: String,
                                      channelName: String,
                                      importance: Int) {
        // Notification channels only exist from API 26, so on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, channelName, importance).apply {
                lightColor = Color.RED
                setSound(null, null)
                enableVibration(false)
            }

            nm.createNotificationChannel(notificationChannel)
        }
    }

    private fun checkNewCommand(intent: Intent?) {
        intent ?: return

        // A missing type reads as -1, which matches neither branch, so the intent is ignored.
        when (intent.getIntExtra(ARG_TYPE, -1)) {
            TYPE_UPLOAD -> fetchUploadData(intent)
            TYPE_DELETE -> deleteUploadingData(intent)
        }
    }

    private fun fetchUploadData(intent: Intent) {
        // All four extras must be present, otherwise the request is dropped without a message.
        if (intent.hasExtra(ARG_ATTACHMENT) && intent.hasExtra(ARG_MESSAGE_ID) && intent.hasExtra(ARG_ROOM_ID) && intent.hasExtra(ARG_NOTIFICATION_TYPE)) {
            uploadingQueue.add(
                UploadData(
                    messageId = intent.getStringExtra(ARG_MESSAGE_ID) ?: "",
                    chatRoomId = intent.getStringExtra(ARG_ROOM_ID) ?: "",
                    attachment = intent.getParcelableExtra<MessageAttachment>(ARG_ATTACHMENT)!! as MessageAttachment,
                    notificationType = NotificationType.fromValue(intent.getIntExtra(ARG_NOTIFICATION_TYPE, 0))
                )
            )

            // Only the first item added to an idle service starts work. For example, with an empty
            // queue and no upload running, adding one item gives size 1, so it starts at once; if
            // an upload is running, the completion handler picks the item up later.
            if (uploadingQueue.size == 1 && !hasActiveUploading) {
                startUploading()
            }
        }
    }

    private fun deleteUploadingData(intent: Intent) {
        if (intent.hasExtra(ARG_ROOM_ID) && intent.hasExtra(ARG_MESSAGE_ID)) {
            val chatRoomId = intent.getStringExtra(ARG_ROOM_ID) ?: ""
            val messageId = intent.getStringExtra(ARG_MESSAGE_ID) ?: ""

            // On an empty queue the stop check still runs, but it only stops the service when no
            // upload is active.
            if (uploadingQueue.isEmpty()) {
                stopServiceIfEmpty()
            } else {
                // Every queued entry with the same room and message id is removed, so duplicates
                // go too.
                uploadingQueue.removeAll { it.messageId == messageId && it.chatRoomId == chatRoomId }
            }
            // the upload in progress is no longer in the queue, so it is checked separately
            if (uploadingData.chatRoomId == chatRoomId && uploadingData.messageId == messageId) {
                // Cancelling ends the job, and its completion handler then clears state and moves
                // on to the next item.
                uploadingProcessJob.cancel()
            }
        }
    }

    private fun startUploading() {
        // On an empty queue poll returns null and nothing is launched.
        uploadingQueue.poll()?.let { uploadData ->
            hasActiveUploading = true
            uploadingData = uploadData
            uploadingProcessJob = launch {
                uploadFile(uploadData)
            }.apply {
                // Runs whether the upload finished, failed or was cancelled. uploadingData is read
                // before the reset, so the matching progress entry is removed.
                invokeOnCompletion {
                    uploadingChannel.removeUploadingProgress(uploadingData.messageId)

                    hasActiveUploading = false
                    uploadingData = UploadData.empty()

                    // The next item is started before the stop check, so a newly started upload
                    // sets hasActiveUploading and keeps the service alive.
                    checkStatusAndStartUploading()
                    stopServiceIfEmpty()
                }
            }
        }
    }

    private fun checkStatusAndStartUploading() {
        if (uploadingQueue.isNotEmpty() && !hasActiveUploading) {
            startUploading()
        }
    }

    /**
     * Suspends until the interactor's flow completes, so the upload job ends exactly when
     * collection ends.
     */
    private suspend fun uploadFile(uploadData: UploadData) {
        uploadInteractor.uploadFile(
            chatRoomId = uploadData.chatRoomId,
            messageId = uploadData.messageId,
            attachment = uploadData.attachment,
            notificationType = uploadData.notificationType
        ).collect { progress -> onUploadingProgress(progress) }
    }

    private fun onUploadingProgress(progress: UploadingProgress) {
        when (progress) {
            is UploadingProgress.Progress -> uploadingChannel.onProgressChanged(progress)
            // The upload stays active until its job completes; the completion handler then moves on.
            is UploadingProgress.Success -> {
                SkylexLog.log("uploading finished for message ${progress.messageId}, url: ${progress.remoteUrl}")
            }
            is UploadingProgress.Error -> {
                SkylexLog.log("uploading failed for message ${progress.messageId}")
            }
        }
    }

    private fun stopServiceIfEmpty() {
        // The service stops only with an empty queue and no running upload; stopForeground(true)
        // also removes the notification.
        if (uploadingQueue.isEmpty() && !hasActiveUploading) {
            stopForeground(true)
            stopSelf()
        }
    }

    companion object {
        private const val NOTIFICATION_ID: Int = 1111
        private const val CHANNEL_ID: String = "channel_1111"
        private const val CHANNEL_NAME: String = "File uploader"

        private const val ARG_TYPE: String = "arg_type"
        private const val TYPE_UPLOAD: Int = 0
        private const val TYPE_DELETE: Int = 1

        const val ARG_MESSAGE_ID: String = "arg_message_id"
        const val ARG_ROOM_ID: String = "arg_room_id"
        const val ARG_ATTACHMENT: String = "arg_attachment"
        const val ARG_NOTIFICATION_TYPE: String = "arg_notification_type"

        /**
         * Writes the upload extras into the given intent in place and returns nothing; these are
         * the extras that fetchUploadData requires.
         */
        fun createUploadIntent(intent: Intent, roomId: String, messageId: String, attachment: MessageAttachment, notificationType: NotificationType) {
            intent.putExtra(ARG_ROOM_ID, roomId)
            intent.putExtra(ARG_MESSAGE_ID, messageId)
            intent.putExtra(ARG_ATTACHMENT, attachment)
            intent.putExtra(ARG_TYPE, TYPE_UPLOAD)
            intent.putExtra(ARG_NOTIFICATION_TYPE, notificationType.toValue())
        }

        /**
         * Carries only the room and message id, which are the two extras deleteUploadingData
         * checks for.
         */
        fun createDeleteIntent(intent: Intent, roomId: String, messageId: String) {
            intent.putExtra(ARG_ROOM_ID, roomId)
            intent.putExtra(ARG_MESSAGE_ID, messageId)
            intent.putExtra(ARG_TYPE, TYPE_DELETE)
        }
    }
}
