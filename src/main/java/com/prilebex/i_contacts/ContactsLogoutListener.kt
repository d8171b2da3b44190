/*
 * On logout, asks WorkersManager to cancel the worker named ContactsSyncWorker.
 */
package com.prilebex.i_contacts

import com.prilebex.base.logout.LogoutListener
import com.prilebex.base.worker.WorkersManager

internal class ContactsLogoutListener(
    private val workersManager: WorkersManager
) : LogoutListener {
    override suspend fun onLogout() {
        workersManager.cancelWorker("ContactsSyncWorker")
    }
}
