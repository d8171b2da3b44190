package com.prilebex.i_calls

import com.prilebex.base.logout.LogoutListener

class CallsLogoutListener(private val currentCallHolder: CurrentCallHolder) : LogoutListener {
    /**
     * Ends any voice or video call and drops the Twilio registration, so the next user registers anew.
     */
    override suspend fun onLogout() {
        currentCallHolder.onLogout()
    }
}
