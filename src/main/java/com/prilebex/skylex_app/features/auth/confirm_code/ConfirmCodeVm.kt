/*
 * Drives phone-number confirmation by SMS code. onFirstLoad starts a resend countdown and asks for
 * a code. A sent code leaves a verification id that onSendCodeClicked pairs with the typed code,
 * while an instant verification skips that step. Both paths go through completeVerification, which
 * signs in; then updateUserData makes or finds the user record, subscribes to remote chat rooms
 * and tells the auth wizard whether the user is new. Every failure resets loadingState to None
 * before the error is reported.
 */
package com.prilebex.skylex_app.features.auth.confirm_code

import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_auth.AuthWithCredentialsException
import com.prilebex.i_auth.SendCodeException
import com.prilebex.i_auth.SendCodeResult
import com.prilebex.i_calls.CallsApi
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard
import com.prilebex.skylex_app.features.main.MainChildConnector
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.inject

/**
 * Milliseconds between countdown ticks.
 */
private const val RESEND_INTERVAL = 1000L
/**
 * Number of ticks, so with a one-second interval the resend control stays disabled for about 60
 * seconds.
 */
private const val RESEND_TIME = 60L

class ConfirmCodeVm(private val phone: String, private val authFlowWizard: AuthFlowWizard) : BaseVm<ConfirmCodeState>() {

    private val analyticsInteractor: AnalyticsInteractor by inject()
    private val authInteractor: AuthInteractor by inject()
    private val userInteractor: UserInteractor by inject()
    private val mainChildConnector: MainChildConnector by inject()
    /**
     * Stays empty until the code request reports CodeSent; onSendCodeClicked refuses to build a
     * credential while it is empty.
     */
    private var verificationId = ""
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null

    private val callsApi by inject<CallsApi>()

    override val state = ConfirmCodeState()

    /**
     * Maps send-code and sign-in failures to their own toasts; any other error goes to the base
     * handling.
     */
    override fun showErrorMessage(error: Throwable) {
        when (error) {
            is SendCodeException -> {
                messageController.showToast(R.string.error_sms_code)
            }
            is AuthWithCredentialsException -> {
                messageController.showToast(R.string.error_auth)
            }
            else -> {
                super.showErrorMessage(error)
            }
        }
    }

    fun onFirstLoad() {
        startResendTimer()
        launch {
            authInteractor.requestSmsCode(phone).collect { result ->
                result.handleResultWithError({ result ->
                    val data = result.data
                    when (data) {
                        is SendCodeResult.CodeSent -> {
                            analyticsInteractor.trackSmsCodeResult(true)
                            verificationId = data.verificationId
                            resendToken = data.resendToken
                        }
                        is SendCodeResult.VerificationCompleted -> {
                            analyticsInteractor.trackSmsCodeResult(true)
                            completeVerification(data.cred)
                        }
                    }
                }, { error ->
                    analyticsInteractor.trackSmsCodeResult(false)
                    state.loadingState.post(LoadingState.None)
                    onError(error)
                })
            }
        }
    }

    fun onSendCodeClicked(code: String) {
        // Guards against a code typed before any code was sent, since there is no id to pair it
        // with.
        if (verificationId.isEmpty()) {
            messageController.showToast(R.string.error_sms_code)
            return
        }
        val credential = PhoneAuthProvider.getCredential(verificationId, code)
        completeVerification(credential)
    }

    fun onResendClicked() {
        // Each call restarts the countdown and sends a new code request.
        onFirstLoad()
    }

    private fun completeVerification(cred: PhoneAuthCredential) {
        // Loading stays posted through sign-in and user setup; it is cleared only by the sign-in
        // failure or by one of updateUserData's branches.
        state.loadingState.post(LoadingState.Loading)
        launch {
            authInteractor.signInWith(cred).handleResultWithError({ result ->
                updateUserData(result.data.uid)
            }, { error ->
                state.loadingState.post(LoadingState.None)
                onError(error)
            })
        }
    }

    private fun updateUserData(userId: String) {
        launch {
            userInteractor.createUserIfNeeded(userId, phone).handleResultWithError({
                mainChildConnector.subscribeToRemoteChatRooms()
                state.loadingState.post(LoadingState.None)
                analyticsInteractor.trackUserInfoLog(it.data.id)

                val isNewUser = it.data.isNew
                authFlowWizard.onPhoneConfirmed(isNewUser)
            }, {
                state.loadingState.post(LoadingState.None)
                onError(it)
            })
        }
    }

    /**
     * Posts Disabled(60) at once, then for 59 down to 0 waits one interval and posts that count,
     * so Disabled(0) arrives after about 60 seconds and Enabled follows it. Runs on the main
     * dispatcher.
     */
    private fun startResendTimer() {
        val duration = RESEND_TIME
        state.resendState.post(ResendState.Disabled(duration))
        launch(dispatchers.main()) {
            (duration - 1 downTo 0).asFlow()
                    .onEach { delay(RESEND_INTERVAL) }
                    .collect {
                        state.resendState.post(ResendState.Disabled(it))
                    }
            state.resendState.post(ResendState.Enabled)
        }
    }
}
