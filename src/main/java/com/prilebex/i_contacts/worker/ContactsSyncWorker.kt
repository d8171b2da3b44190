/*
 * Runs contact synchronization as a periodic WorkManager job. buildRequest schedules it once a
 * day, only while a network is connected, with linear backoff from 30 minutes and the tag TAG.
 * doWork first checks authorization and contacts permission, then calls syncLocalContacts; Success
 * maps to success, and anything else maps to retry.
 */
package com.prilebex.i_contacts.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import com.prilebex.base.utils.RequestResult
import com.prilebex.i_contacts.ContactsFeatureRequest
import com.prilebex.i_contacts.ContactsInteractor
import java.util.concurrent.TimeUnit

internal class ContactsSyncWorker(
    context: Context,
    params: WorkerParameters,
    private val contactsFeatureRequest: ContactsFeatureRequest,
    private val contactsInteractor: ContactsInteractor,
) : CoroutineWorker(context, params) {

    companion object {

        const val TAG = "ContactsSyncWorker"

        /**
         * Linear backoff multiplies the base delay by the attempt count, so retries come roughly
         * 30, 60 and 90 minutes after each failure.
         */
        fun buildRequest(): WorkRequest {
            return PeriodicWorkRequestBuilder<ContactsSyncWorker>(
                DEFAULT_DAYS_SYNC_INTERVAL, TimeUnit.DAYS
            ).setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            ).setBackoffCriteria(
                BackoffPolicy.LINEAR,
                DEFAULT_MIN_RETRY_SYNC_INTERVAL, TimeUnit.MINUTES
            ).addTag(TAG).build()
        }
    }

    override suspend fun doWork(): Result {
        return if (contactsFeatureRequest.isAuthorized() &&
            contactsFeatureRequest.hasContactsPermissions
        ) {
            trySyncContracts()
        } else {
            // A missing login or permission returns retry instead of failure, so WorkManager keeps
            // retrying with backoff until both hold.
            Result.retry()
        }
    }

    private suspend fun trySyncContracts(): Result {
        return when (contactsInteractor.syncLocalContacts()) {
            is RequestResult.Success -> {
                Result.success()
            }
            else -> {
                Result.retry()
            }
        }
    }

}

const val DEFAULT_DAYS_SYNC_INTERVAL = 1L

const val DEFAULT_MIN_RETRY_SYNC_INTERVAL = 30L
