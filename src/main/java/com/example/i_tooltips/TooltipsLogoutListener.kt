/*
 * On logout, wipes all tooltip records through the repository's clearTooltipsShown.
 */
package com.example.i_tooltips

import com.prilebex.base.logout.LogoutListener

class TooltipsLogoutListener(private val repository: TooltipsRepository) : LogoutListener {

    override suspend fun onLogout() {
        repository.clearTooltipsShown()
    }

}
