package com.prilebex.skylex_app.features.main_flow

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object MainFlowScreen : Route() {
    override fun getFragment(): Fragment = MainFlowFragment()
    override fun getScreenKey(): String = "MainFlowFragment"
}
