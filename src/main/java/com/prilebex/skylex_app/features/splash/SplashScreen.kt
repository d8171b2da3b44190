package com.prilebex.skylex_app.features.splash

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object SplashScreen : Route() {
  override val fragment: Fragment
    get() = SplashFragment()
  /**
   * Reuses the fragment's TAG as the screen key.
   */
  override val screenKey: String = SplashFragment.TAG
}
