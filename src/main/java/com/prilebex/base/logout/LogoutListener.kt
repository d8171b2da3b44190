package com.prilebex.base.logout

/**
 * Define the logic to execute when you are loging out of application
 * */
interface LogoutListener {
    /**
     * Suspending, so callers must invoke it from a coroutine.
     */
    suspend fun onLogout()
}
