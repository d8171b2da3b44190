/*
 * Checks that CallsInteractor places a call only after it holds an access token, and that the call
 * then reaches InProgress. It also checks that logging out through AuthInteractor on a background
 * thread returns the call to Idle and blocks further calls.
 */
package com.prilebex.i_calls

import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_calls.data.CurrentCallState
import com.prilebex.i_calls.tokenserver.CallsServerRedirect
import com.prilebex.skylex_app.SkylexApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's CallsInteractor as its Koin modules build it, on the local token server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
class CallsInteractorTest {
    /**
     * Resolved from the global Koin context that SkylexApp starts for each test. tearDown stops
     * Koin again, so the next test's app can start it.
     */
    private val interactor: CallsInteractor = KoinJavaComponent.get(CallsInteractor::class.java)

    @After
    fun tearDown() {
        // Clearing the property keeps the "local" setting from carrying over into other tests.
        System.clearProperty(CallsServerRedirect.SETTING)
        stopKoin()
    }

    @Test
    fun registeredClientCallsPhoneNumbersUntilLogout() {
        System.setProperty(CallsServerRedirect.SETTING, "local")
        // No token is held yet, so the call is refused.
        assertFalse(interactor.callPhoneNumber("+15550100"))
        // getTwilioAccessToken is a suspend call, so runBlocking fetches the token synchronously
        // before it is handed to the interactor.
        interactor.updateTwilioToken(runBlocking { KoinJavaComponent.get(CallsApi::class.java).getTwilioAccessToken("alice") })
        assertTrue(interactor.callPhoneNumber("+15550100"))
        // Polls the main looper for up to 5 s until the call reports InProgress.
        runMainUntil { interactor.getCallState() == CurrentCallState.InProgress }

        // off the main thread, as the profile screens log out
        runBlocking(Dispatchers.Default) { KoinJavaComponent.get(AuthInteractor::class.java).logout() }
        // Logout has to end the running call, which shows as Idle on the main looper.
        runMainUntil { interactor.getCallState() == CurrentCallState.Idle }
        assertFalse(interactor.callPhoneNumber("+15550100"))
    }
}
