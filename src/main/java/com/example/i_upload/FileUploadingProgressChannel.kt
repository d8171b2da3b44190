/*
 * Keeps the latest upload progress for each message id and republishes the whole map to
 * subscribers after every change, guarding the map with the instance lock for all three
 * operations.
 */
package com.example.i_upload

import com.example.i_upload.data.UploadingProgress.Progress
import com.prilebex.base.utils.tryOffer

import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel

class FileUploadingProgressChannel {

    private val progressMap = mutableMapOf<String, Progress>()

    private val conflatedChannel = ConflatedBroadcastChannel<Map<String, Progress>>()

    /**
     * Each read opens a new subscription that begins with the most recent map, so reading the
     * property twice gives two independent receivers.
     */
    val channel: ReceiveChannel<Map<String, Progress>>
        get() = conflatedChannel.openSubscription()

    @Synchronized
    fun onProgressChanged(newProgress: Progress) {
        progressMap[newProgress.messageId] = newProgress
        conflatedChannel.tryOffer(progressMap)
    }

    @Synchronized
    fun removeUploadingProgress(messageId: String) {
        progressMap.remove(messageId)
        conflatedChannel.tryOffer(progressMap)
    }

    @Synchronized
    fun findProgress(messageId: String) = progressMap[messageId]
}
