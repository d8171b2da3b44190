@file:JvmName("ContactsSyncWorkerKt")

package com.prilebex.i_contacts.worker

/**
 * Period of the contact sync, in days.
 */
const val DEFAULT_DAYS_SYNC_INTERVAL = 1L

/**
 * Linear backoff step between retries, in minutes.
 */
const val DEFAULT_MIN_RETRY_SYNC_INTERVAL = 30L
