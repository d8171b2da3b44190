/*
 * Relays download progress and cancellation for one message to an incoming-attachment view.
 * Attaching starts two coroutines on the main dispatcher that read the injected channels and pass
 * on only items for messageId, and detaching cancels them. Both filters read messageId's current
 * value on each item, so set it before attaching.
 */
package com.prilebex.skylex_app.features.chat.controller

import com.example.i_upload.FileDownloadingProgressChannel
import com.example.i_upload.data.DownloadingProgress
import com.prilebex.base.utils.DispatchersProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject
import kotlin.coroutines.CoroutineContext

class IncomingAttachmentViewController(private val view: IncomingAttachment) : KoinComponent, CoroutineScope {
    private val dispatchersProvider: DispatchersProvider by inject()
    private val progressChannel: FileDownloadingProgressChannel by inject()

    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = job + dispatchersProvider.main()

    var messageId: String = ""

    fun onViewAttached() {
        subscribeToProgress()
    }

    fun onViewDetached() {
        // cancelChildren leaves the supervisor job active, so a later attach can launch new
        // collectors in this same scope.
        job.cancelChildren()
    }

    fun findViewProgress(): DownloadingProgress.Progress? {
        return progressChannel.findProgress(messageId)
    }

    private fun subscribeToProgress() {
        launch {
            // Each chunk is a map keyed by message id, so chunks without this id are dropped and a
            // null entry for it is skipped below.
            progressChannel.channel.consumeAsFlow()
                .filter { currentProgressChunk -> currentProgressChunk.containsKey(messageId) }
                .map { progressChunk ->
                    return@map progressChunk[messageId]
                }
                .collect { progressData ->
                    if (progressData != null) {
                        view.onProgressUpdate(progressData.progress.toInt())
                    }
                }
        }
        launch {

            // A separate child coroutine, so under the supervisor a failure in the progress
            // collector does not cancel this one.
            progressChannel.cancelledChannel.consumeAsFlow()
                .filter { id -> id == messageId }
                .collect {
                    view.onDownloadCancelled()
                }
        }
    }
}
