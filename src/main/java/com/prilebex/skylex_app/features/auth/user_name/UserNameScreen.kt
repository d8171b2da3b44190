package com.prilebex.skylex_app.features.auth.user_name

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object UserNameScreen : Route() {
    override val screenKey: String?
        get() = "UserNameFragment"
    /**
     * A new UserNameFragment is created on every read of this property.
     */
    override val fragment: Fragment?
        get() = UserNameFragment()
}
