/*
 * Drives AuthInteractor through FirebaseAuth's phone sign-in. It requests an SMS code, tries a
 * wrong code and then the sent one, and checks the authorized state, the user id and logout. The
 * second test covers a malformed number, and a holder with no current activity, where the request
 * ends without emitting.
 */
package com.prilebex.i_auth

import android.app.Activity
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.base.utils.RequestResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // Task and verification callbacks run on the main looper
class AuthInteractorTest {

    /**
     * The Activity is created on the main thread through runOnMainSync. requestSmsCode needs a
     * current activity: with an empty holder, the second test gets no emission at all.
     */
    private val activityHolder = CurrentActivityHolder().apply {
        InstrumentationRegistry.getInstrumentation().runOnMainSync { currentActivity = Activity() }
    }
    private val interactor = AuthInteractor(FirebaseAuth.getInstance(), activityHolder, emptyList())

    @Test
    fun `phone sign-in succeeds with the code sent and fails with another`() = runBlocking {
        // first() takes the request's first emission, which must be Success carrying CodeSent.
        val sent = interactor.requestSmsCode("+1 650-555-0100").first() as RequestResult.Success
        val verificationId = (sent.data as SendCodeResult.CodeSent).verificationId
        // The sent code is looked up by the number written without spaces or dashes.
        val code = PhoneAuthProvider.sentCode("+16505550100")!!

        // Uses whichever of the two six-digit strings differs from the sent code, so this
        // credential is always wrong.
        val failed = interactor.signInWith(PhoneAuthProvider.getCredential(verificationId, if (code == "000000") "111111" else "000000"))
        assertTrue((failed as RequestResult.Error).error is FirebaseException)
        assertFalse(interactor.isAuthorized())

        val user = (interactor.signInWith(PhoneAuthProvider.getCredential(verificationId, code)) as RequestResult.Success).data
        assertEquals("+16505550100", user.phoneNumber)
        // After a successful sign-in, getUserIdOrNull reports the signed-in user's uid.
        assertEquals(user.uid, interactor.getUserIdOrNull())

        interactor.logout()
        // Once logged out, userId reads as an empty string.
        assertEquals("", interactor.userId)
    }

    @Test
    fun `a malformed number ends the request with SendCodeException, and no activity in front ends it empty`() = runBlocking {
        val result = interactor.requestSmsCode("650555").first()
        assertTrue((result as RequestResult.Error).error is SendCodeException)

        val inBackground = AuthInteractor(FirebaseAuth.getInstance(), CurrentActivityHolder(), emptyList())
        // toList collects until the flow completes. An empty list means it finished without
        // emitting anything.
        assertEquals(emptyList<RequestResult<SendCodeResult>>(), inBackground.requestSmsCode("+1 650-555-0100").toList())
    }
}
