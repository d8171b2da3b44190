/*
 * Declares Koin modules wiring the calls feature: a shared call-state holder, logout hook, feature
 * request bridge and calls interactor, plus a separate module for the video interactor, which is
 * built from the same singleton holder and feature request.
 */
package com.prilebex.skylex_app.di

import com.prilebex.base.logout.LogoutListener
import com.prilebex.i_calls.CallsFeatureRequest
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_calls.CallsLogoutListener
import com.prilebex.i_calls.CurrentCallHolder
import com.prilebex.i_calls.video.VideoCallsInteractor
import com.prilebex.skylex_app.base.utils.WakeLockScreenHelper
import com.prilebex.skylex_app.mediator.CallsFeatureRequestImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Qualifier that keeps this listener apart from other LogoutListener bindings of the same type.
 */
const val CALLS_LOGOUT_LISTENER = "calls_logout_listener"

val callsInteractorModule = module {
  single { CurrentCallHolder(androidContext()) }

  single<LogoutListener>(named(CALLS_LOGOUT_LISTENER)) {
    CallsLogoutListener(get())
  }

  single<CallsFeatureRequest> {
    CallsFeatureRequestImpl(get(), get(), get(), androidContext(), get())
  }

  // override = true lets this replace an earlier CallsInteractor definition rather than failing on
  // a duplicate.
  single<CallsInteractor>(override = true) {
    CallsInteractor(
      callsApi = get(),
      authInteractor = get(),
      context = androidContext(),
      currentCallHolder = get(),
      callsFeatureRequest = get()
    )
  }

  // A factory builds a new helper on every injection, unlike the singletons above.
  factory {
    WakeLockScreenHelper(androidContext())
  }
}

val videoCallsInteractorModule = module {
  single<VideoCallsInteractor>(override = true) {
    VideoCallsInteractor(
      callsApi = get(),
      authInteractor = get(),
      context = get(),
      currentCallHolder = get(),
      callsFeatureRequest = get()
    )
  }
}
