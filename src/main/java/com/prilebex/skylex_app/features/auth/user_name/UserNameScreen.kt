/*
 * Navigation route for the user-name step: a fixed screen key and a fresh fragment per call.
 */
package com.prilebex.skylex_app.features.auth.user_name

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object UserNameScreen : Route() {
    override fun getScreenKey(): String? = "UserNameFragment"
    override fun getFragment(): Fragment? = UserNameFragment()
}
