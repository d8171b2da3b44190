/*
 * Collects download state for subscribers: a map of in-progress downloads by message id, plus
 * separate streams for completed, cancelled and failed downloads. A progress change or removal
 * rewrites the map and publishes a fresh copy, while the other events are forwarded as single
 * values.
 */
package com.example.i_upload

import com.example.i_upload.data.DownloadingProgress
import com.prilebex.base.utils.tryOffer

import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel

class FileDownloadingProgressChannel {

    /**
     * A plain map, so every access to it is made under this instance's lock.
     */
    private val progressMap: MutableMap<String, DownloadingProgress.Progress> =
            mutableMapOf()

    /**
     * Conflated, so each subscriber sees only the latest map snapshot, and a new subscriber starts
     * from the last one sent.
     */
    private val conflatedChannel =
            ConflatedBroadcastChannel<Map<String, DownloadingProgress.Progress>>()

    /**
     * Like the two below, a broadcast channel with a buffer of 10.
     */
    private val conflatedCancelledChannel = BroadcastChannel<String>(10)
    private val broadcastCompletedChannel = BroadcastChannel<DownloadingProgress.Success>(10)
    private val broadcastErrorChannel = BroadcastChannel<DownloadingProgress.Error>(10)

    /**
     * Each read opens a new subscription, so a caller should keep the returned channel rather than
     * read the property repeatedly.
     */
    val channel: ReceiveChannel<Map<String, DownloadingProgress.Progress>>
        get() = conflatedChannel.openSubscription()

    val cancelledChannel: ReceiveChannel<String>
        get() = conflatedCancelledChannel.openSubscription()

    val completedChannel: ReceiveChannel<DownloadingProgress.Success>
        get() = broadcastCompletedChannel.openSubscription()

    val errorChannel:ReceiveChannel<DownloadingProgress.Error>
        get() = broadcastErrorChannel.openSubscription()

    @Synchronized
    fun onProgressChanged(newProgress: DownloadingProgress.Progress) {
        progressMap[newProgress.messageId] = newProgress
        // A copy is sent, so later changes to progressMap do not alter a snapshot already handed
        // out.
        conflatedChannel.tryOffer(progressMap.toMap())
    }

    fun onDownloadingCompleted(data: DownloadingProgress.Success) {
        broadcastCompletedChannel.tryOffer(data)
    }

    fun onDownloadingCancelled(messageId: String) {
        conflatedCancelledChannel.tryOffer(messageId)
    }

    fun onDownloadingError(messageId: String, roomId: String, error: Throwable) {
        broadcastErrorChannel.tryOffer(
                DownloadingProgress.Error(
                        messageId = messageId,
                        chatRoomId = roomId,
                        error = error
                )
        )
        // An error is also sent as a cancel for the same message, so cancelledChannel subscribers
        // hear of failed downloads too.
        onDownloadingCancelled(messageId)
    }

    @Synchronized
    fun removeDownloadingProgress(messageId: String) {
        progressMap.remove(messageId)
        conflatedChannel.tryOffer(progressMap.toMap())
    }

    @Synchronized
    fun findProgress(messageId: String): DownloadingProgress.Progress? = progressMap[messageId]
}
