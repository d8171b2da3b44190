/*
 * Builds WorkManager workers whose constructors need dependencies, taking them from Koin. Only
 * ContactsSyncWorker is built here; any other class name returns null, which leaves creation to
 * WorkManager's default reflection-based path.
 */
package com.prilebex.skylex_app

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.prilebex.i_contacts.ContactsFeatureRequest
import com.prilebex.i_contacts.ContactsInteractor
import com.prilebex.i_contacts.worker.ContactsSyncWorker
import org.koin.core.KoinComponent
import org.koin.core.inject

class SkylexWorkersFactory : WorkerFactory(), KoinComponent {
    /**
     * Koin's inject is lazy, so Koin must be started before the first contacts sync worker is
     * created.
     */
    private val contactsFeatureRequest: ContactsFeatureRequest by inject()
    private val contactsInteractor: ContactsInteractor by inject()

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? =
        when (workerClassName) {
            // WorkManager passes the fully qualified class name of the enqueued worker, so this
            // comparison must use the same form.
            ContactsSyncWorker::class.java.name -> ContactsSyncWorker(
                appContext,
                workerParameters,
                contactsFeatureRequest,
                contactsInteractor
            )
            else -> null
        }
}
