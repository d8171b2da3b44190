package com.prilebex.skylex_app.features.logout

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object LogOutScreen : Route() {

  /**
   * Each read builds a new dialog. screenKey matches LogOutDialog.TAG.
   */
  override val fragment: Fragment
    get() = LogOutDialog()

  override val screenKey: String
    get() = "LogOutDialog"
}
