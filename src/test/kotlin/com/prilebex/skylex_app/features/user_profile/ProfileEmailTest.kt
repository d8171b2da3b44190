/*
 * Launches MainActivity as the launcher would and signs a user in by phone through AuthInteractor.
 * It stores a profile that carries an e-mail, opens that profile through GlobalRouter and clicks
 * its e-mail row, expecting a chooser that wraps a mailto intent. A mail activity with a mailto
 * filter is registered with the package manager so that the SENDTO intent can resolve. App
 * services are called inside onApp, which runs them on Dispatchers.IO while runMainUntil turns the
 * main looper.
 */
package com.prilebex.skylex_app.features.user_profile

import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.google.firebase.auth.PhoneAuthProvider
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.UserAvatar
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_auth.SendCodeResult
import com.prilebex.i_calls.runMainUntil
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.main.MainActivity
import com.prilebex.skylex_app.features.splash.SplashFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A profile's e-mail button, on the app started from the launcher with the Firebase stand-ins (onboarding lays out with native graphics, as in AppStartTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileEmailTest {
    /**
     * The Robolectric application, whose package manager and shadow record activity starts.
     */
    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val signedOut = SignedOutApp()

    /** Runs [block] off the main thread while the main looper (where Firebase answers) turns. */
    private fun <T> onApp(block: suspend () -> T): T {
        // runMainUntil lets main-thread callbacks run until the job finishes; await then returns
        // its value or rethrows its exception.
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        runMainUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    @Test
    fun emailButtonOpensTheMailChooser() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // The splash passes in real time; the profile opens over the screen after it.
        runMainUntil { activity.supportFragmentManager.fragments.let { it.isNotEmpty() && it.none { f -> f is SplashFragment } } }
        // A random four-digit suffix gives each run its own number, for example +16505551234.
        val phone = "+1650555${(1000..9999).random()}"
        // Built only so its data can be compared with the chooser's inner intent; it is never
        // started.
        val mailto = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "ann@mail.example", null))
        val mailApp = ComponentName("mail.example", "mail.example.Compose")
        // Without this activity and its SENDTO mailto filter, no app could take the e-mail intent.
        shadowOf(app.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        val auth: AuthInteractor = get(AuthInteractor::class.java)
        val users: UserInteractor = get(UserInteractor::class.java)
        onApp {
            // first takes the flow's first result, and the casts fail the test unless a code was
            // sent. The credential pairs the verification id with the code from sentCode, and !!
            // fails if there is none.
            val sent = (auth.requestSmsCode(phone).first() as RequestResult.Success).data as SendCodeResult.CodeSent
            auth.signInWith(PhoneAuthProvider.getCredential(sent.verificationId, PhoneAuthProvider.sentCode(phone)!!))
            // Creates the user, then writes the name, the phone and the address that the test
            // later reads back.
            users.createUserIfNeeded(auth.userId, phone)
            users.updateFullUserInfo("Ann", "Lee", phone,
                ExtendedUserInfo(auth.userId, "ann@mail.example", "", "", "", "", UserAvatar()))
        }

        // Navigates only after sign-in and the writes have completed, so the profile can load the
        // stored e-mail.
        get<GlobalRouter>(GlobalRouter::class.java).navigateTo(UserProfileScreen(UserProfileLaunchMode.UserProfile(auth.userId)))
        // Looked up afresh on each call, since the row exists only once the profile is laid out.
        val email = { activity.findViewById<View>(R.id.sim_email) }
        runMainUntil { email()?.findViewById<TextView>(R.id.tv_description)?.text?.toString() == "ann@mail.example" }
        email().performClick()

        // Pops the earliest recorded activity start, which should be the chooser.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started?.action)
        assertEquals(mailto.data, started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.data)
    }
}
