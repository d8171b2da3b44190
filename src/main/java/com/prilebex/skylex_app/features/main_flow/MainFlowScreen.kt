package com.prilebex.skylex_app.features.main_flow

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object MainFlowScreen : Route() {
    override val fragment: Fragment
        get() = MainFlowFragment()
    override val screenKey: String
        get() = "MainFlowFragment"
}
