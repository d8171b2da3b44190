/*
 * Forwards upload progress for one message to an attachment view. Once the view is attached, a
 * coroutine on the main dispatcher reads progress maps from the injected channel, keeps only the
 * entry keyed by messageId and passes its integer progress to the view. Detaching cancels that
 * coroutine but leaves the scope's job active.
 */
package com.prilebex.skylex_app.features.chat.controller

import com.example.i_upload.FileUploadingProgressChannel
import com.example.i_upload.data.UploadingProgress
import com.prilebex.base.utils.DispatchersProvider
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject
import kotlin.coroutines.CoroutineContext

class OutcomingUploadingAttachmentViewController(
    private val view: OutcomingUploadingAttachment
) : KoinComponent, CoroutineScope {

    private val uploadingProgressChannel: FileUploadingProgressChannel by inject()
    private val dispatchersProvider: DispatchersProvider by inject()

    /**
     * A supervisor job stays active after cancelChildren, so a later attach can launch again.
     */
    private val job: CompletableJob = SupervisorJob()

    /**
     * Read at every emission, so later changes alter which updates pass.
     */
    var messageId: String = ""

    override val coroutineContext: CoroutineContext = job + dispatchersProvider.main()

    fun onViewAttached() {
        subscribeToProgress()
    }

    fun onViewDetached() {
        job.cancelChildren()
    }

    /**
     * Returns null when the channel holds no progress for this message.
     */
    fun findViewProgress(): UploadingProgress.Progress? {
        return uploadingProgressChannel.findProgress(messageId)
    }

    // Forwards upload progress updates that belong to this view's message.
    private fun subscribeToProgress() {
        launch {
            uploadingProgressChannel.channel
                .consumeAsFlow()
                .filter { it.containsKey(messageId) }
                .map { it[messageId]!! }
                .collect {
                    view.onProgressUpdate(it.progress.toInt())
                }
        }
    }
}
