/*
 * Route that builds SplashFragment and uses its TAG as the screen key.
 */
package com.prilebex.skylex_app.features.splash

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object SplashScreen : Route() {
  override fun getFragment(): Fragment = SplashFragment()
  override fun getScreenKey(): String = SplashFragment.TAG
}
