/*
 * Logs the current user id, waits one second, then sets the root screen: the main flow if the user
 * is authorized, otherwise the auth wizard in Initial mode. The delay runs inside launch, so the
 * caller returns at once.
 */
package com.prilebex.skylex_app.features.splash

import com.prilebex.base.log.SkylexLog
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.auth.AuthScreen
import com.prilebex.skylex_app.features.auth.wizard.AuthLaunchMode
import com.prilebex.skylex_app.features.main_flow.MainFlowScreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.inject

private const val SPLASH_DELAY = 1000L

class SplashVm : BaseVm<SplashState>() {

  internal val authInteractor: AuthInteractor by inject()

  private val inter: UserInteractor by inject()

  override val state: SplashState = SplashState()

  fun openInitialScreen() {
    launch {
      SkylexLog.log("userId: ${inter.userInfo.id}")
      // SPLASH_DELAY is in milliseconds, so the choice is made after 1000 ms, or one second.
      delay(SPLASH_DELAY)
      // Navigation is switched onto the UI thread via runOnUi, and the authorization check is made
      // only then.
      runOnUi {
        router.newRootScreen(
          if (authInteractor.isAuthorized()) MainFlowScreen.withDefaultAnim()
          else AuthScreen(AuthLaunchMode.Initial).withDefaultAnim()
        )
      }
    }
  }
}
