/*
 * Navigation route that opens a new LoginFragment each time, under the key "LoginFragment".
 */
package com.prilebex.skylex_app.features.auth.login

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object LoginScreen : Route() {

    override fun getFragment(): Fragment {
        return LoginFragment()
    }

    override fun getScreenKey(): String {
        return "LoginFragment"
    }
}
