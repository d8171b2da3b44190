/*
 * Navigation route that opens LogOutDialog under the screen key "LogOutDialog".
 */
package com.prilebex.skylex_app.features.logout

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object LogOutScreen : Route() {

  override fun getFragment(): Fragment = LogOutDialog()

  override fun getScreenKey(): String = "LogOutDialog"
}
