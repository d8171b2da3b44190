/*
 * Runs the authentication flow as a step machine. Most user-event callbacks push a screen on the
 * auth-flow router, update currentStep and send the step on stepChangedChannel from a GlobalScope
 * coroutine. The launch mode and the OnBoardingPassed preference pick the first screen. The same
 * preference decides whether finishing user info shows the welcome screen or jumps to the main
 * flow on the global router. currentStep survives recreation through saveState and restoreState,
 * and goBack derives the previous step after exiting the auth router.
 */
package com.prilebex.skylex_app.features.auth.wizard

import android.content.SharedPreferences
import android.os.Bundle
import com.prilebex.domain.Country
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.base.navigation.CiceroneHolder
import com.prilebex.skylex_app.base.wizard.BaseFlowWizard
import com.prilebex.skylex_app.features.auth.attorney.AttorneyScreen
import com.prilebex.skylex_app.features.auth.confirm_code.ConfirmCodeScreen
import com.prilebex.skylex_app.features.auth.login.LoginScreen
import com.prilebex.skylex_app.features.auth.onboarding.OnboardingScreen
import com.prilebex.skylex_app.features.auth.user_name.UserNameScreen
import com.prilebex.skylex_app.features.auth.welcome.WelcomeScreen
import com.prilebex.skylex_app.features.main_flow.MainFlowScreen
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

class DefaultAuthFlowWizard(
    private val ciceroneHolder: CiceroneHolder,
    private val globalRouter: GlobalRouter,
    private val launchMode: AuthLaunchMode,
    private val sharedPreferences: SharedPreferences
) : BaseFlowWizard, AuthFlowWizard {

    private var selectedCountry: Country? = null
    override var currentStep: AuthStep = AuthStep.PhoneVerification
        private set
    /**
     * A rendezvous channel, so send suspends until a collector receives. Every send is launched in
     * a coroutine so the caller is not blocked, and with no collector those coroutines stay
     * suspended.
     */
    override val stepChangedChannel = Channel<AuthStep>()
    override var isAttorney = false
        private set

    /**
     * Looked up through the holder under a fixed key on every access rather than cached.
     */
    private val authRouter: GlobalRouter
        get() = ciceroneHolder.getOrCreateRouter("auth_flow_navigator")

    override fun saveState(bundle: Bundle) {
        bundle.putParcelable(AUTH_CURRENT_STEP, this.currentStep)
    }

    override fun restoreState(bundle: Bundle?) {
        bundle?.let {
            // A null bundle keeps the default step, but a non-null bundle must hold the key
            // written by saveState because of the !!.
            currentStep = it.getParcelable(AUTH_CURRENT_STEP)!!
        }
    }

    override fun openInitialScreen() {
        when (val mode = launchMode) {
            is AuthLaunchMode.Initial -> {
                val onBoardingIsPassed = sharedPreferences.getBoolean("OnBoardingPassed", false)
                // In this branch currentStep is left as it is, so a step restored earlier is what
                // gets announced below.
                if (onBoardingIsPassed)
                    authRouter.newRootScreen(LoginScreen)
                else {
                    authRouter.newRootScreen(OnboardingScreen)
                    currentStep = AuthStep.PhoneVerification
                }
            }
            is AuthLaunchMode.IsAttorney -> {
                authRouter.newRootScreen(AttorneyScreen)
                currentStep = AuthStep.Attorney
            }
        }
        // Captured before launching so the coroutine sends the step as it is now, not whatever
        // currentStep holds when the coroutine runs.
        val step = currentStep
        GlobalScope.launch {
            stepChangedChannel.send(step)
        }
    }

    override fun onCountrySelected(newCountry: Country?) {
        selectedCountry = newCountry
    }

    override fun onSendSmsClicked(phone: String) {
        // With no country selected the click is ignored. For phoneCode 7 and phone "9001234567",
        // the screen gets "+79001234567".
        val currentCountry = this.selectedCountry ?: return
        val code = "+" + currentCountry.phoneCode
        authRouter.navigateTo(ConfirmCodeScreen(code + phone, currentCountry).withDefaultAnim())
        currentStep = AuthStep.SmsCode
        val step = currentStep
        GlobalScope.launch {
            stepChangedChannel.send(step)
        }
    }

    override fun onPhoneConfirmed(isNewUser: Boolean) {
        // A returning user gets UserInfo set without it being sent here; onUserInfoUpdated may go
        // straight to the main flow.
        currentStep = AuthStep.UserInfo
        if (isNewUser) {
            authRouter.navigateTo(UserNameScreen.withDefaultAnim())
            val step = currentStep
            GlobalScope.launch {
                stepChangedChannel.send(step)
            }
        } else {
            onUserInfoUpdated()
        }
    }

    override fun onUserTypeSelected(isAttorney: Boolean) {
        currentStep = AuthStep.UserInfo
        this.isAttorney = isAttorney
        authRouter.navigateTo(UserNameScreen.withDefaultAnim())
        val step = currentStep
        GlobalScope.launch {
            stepChangedChannel.send(step)
        }
    }

    override fun onUserInfoUpdated() {
        val isOnboardingPassed = sharedPreferences.getBoolean("OnBoardingPassed", false)
        if (isOnboardingPassed) {
            onWelcomeFinished()
        } else {
            // Written before navigating, so later launches open LoginScreen and later user-info
            // updates skip the welcome screen. The step sent is whatever the caller left in
            // currentStep.
            sharedPreferences.edit().putBoolean("OnBoardingPassed", true).apply()
            authRouter.navigateTo(WelcomeScreen)
            val step = currentStep
            GlobalScope.launch {
                stepChangedChannel.send(step)
            }
        }
    }

    override fun onOnboardingIsFinished() {
        currentStep = AuthStep.PhoneVerification
        authRouter.navigateTo(LoginScreen)
        val step = currentStep
        GlobalScope.launch {
            stepChangedChannel.send(step)
        }
    }

    override fun goBack() {
        authRouter.exit()
        changeCurrentStep()
        val step = currentStep
        GlobalScope.launch {
            stepChangedChannel.send(step)
        }
    }

    override fun onWelcomeFinished() {
        // Replaces the root on the global router, leaving the auth flow; no step is sent.
        globalRouter.newRootScreen(MainFlowScreen.withDefaultAnim())
    }

    /**
     * Maps the step to the one goBack announces: UserInfo goes to Attorney in IsAttorney mode,
     * otherwise to SmsCode; Attorney goes to SmsCode, and every other step goes to
     * PhoneVerification.
     */
    private fun changeCurrentStep() {
        currentStep = when (currentStep) {
            AuthStep.Attorney -> AuthStep.SmsCode
            AuthStep.UserInfo ->
                if (launchMode is AuthLaunchMode.IsAttorney) AuthStep.Attorney else AuthStep.SmsCode
            AuthStep.SmsCode -> AuthStep.PhoneVerification
            else -> AuthStep.PhoneVerification
        }
    }
}

/**
 * Bundle key shared by saveState and restoreState.
 */
internal const val AUTH_CURRENT_STEP = "auth_current_step"
