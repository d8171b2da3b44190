/*
 * Cancels every WorkManager job carrying the given tag, then enqueues the request; cancelWorker
 * does only the cancellation.
 */
package com.prilebex.base.worker

import android.content.Context
import androidx.work.WorkManager
import androidx.work.WorkRequest

class WorkersManager(
    private val context: Context,
) {

    fun startWorker(tag: String, request: WorkRequest) {
        val workManager = WorkManager.getInstance(context)

        cancelWorker(tag)

        workManager.enqueue(request)
    }

    fun cancelWorker(tag: String) {
        WorkManager.getInstance(context).cancelAllWorkByTag(tag)
    }

}
