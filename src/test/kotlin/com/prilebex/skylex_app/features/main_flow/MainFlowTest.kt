package com.prilebex.skylex_app.features.main_flow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.example.i_tooltips.TooltipsInteractor
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.base.utils.RequestResult
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_auth.SendCodeResult
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.chat_room.ChatRoomFragment
import com.prilebex.skylex_app.features.main.MainActivity
import com.prilebex.skylex_app.features.mobile_calls.MobileCallsFragment
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The main flow as a signed-up user meets it: started with SkylexApp and MainActivity, as AppStartTest does. Drawn
 * natively like AppStartTest, so it shares that sandbox: the screens' date formatters made here keep their time zone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainFlowTest {

    private val koin get() = KoinContextHandler.get()
    private var running: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        stopKoin()
    }

    @Test
    fun `a profile's chat button opens the chat`() {
        val other = signUp(lawyer = false)
        FirebaseAuth.getInstance().signOut()
        signUp(lawyer = false)
        val activity = start()
        activity.findViewById<View>(R.id.btn_close).performClick()
        settle(500)
        val link = await { koin.get<DeeplinkInteractor>().createShareLink(other) as RequestResult.Success }.data
        running!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        settle(1000)
        // Back to the main flow (its view rebuilt and laid out, the bar's show posted) and at once on to the chat.
        activity.findViewById<View>(R.id.btn_chat).performClick()
        settle(1000)
        assertEquals(ChatRoomFragment::class.java, top(activity)?.javaClass)
    }

    @Test
    fun `the dial-pad tab opens the dial pad`() {
        signUp(lawyer = false)
        val activity = start()
        activity.findViewById<View>(R.id.btn_close).performClick()
        settle(500)
        activity.findViewById<View>(R.id.action_mobile_calls).performClick()
        settle(500)
        assertEquals(MobileCallsFragment::class.java, top(activity)?.javaClass)
    }

    @Test
    fun `the attorney walkthrough finished with Next, Next does not come back`() {
        signUp(lawyer = true)
        val activity = start()
        activity.findViewById<View>(R.id.btn_search_next).performClick()
        settle(500)
        activity.findViewById<View>(R.id.btn_profile_next).performClick()
        settle(500)
        // MainFlowVm shows the walkthrough again on each start while this holds.
        assertFalse(koin.get<TooltipsInteractor>().needShowAttorneyInstructionTooltips)
    }

    @Test
    fun `the Support tab is highlighted when the support chat opens on the second start`() {
        signUp(lawyer = false)
        start().findViewById<View>(R.id.btn_close).performClick()
        settle(500)
        val activity = start()
        assertEquals(R.id.action_support, activity.findViewById<BottomNavigationView>(R.id.v_bottom_navigation).selectedItemId)
    }

    /** Signs up as the sign-in screens do: a code from the Firebase Auth stand-in, then the user's name. */
    private fun signUp(lawyer: Boolean): String {
        val phone = "+16505${(100000..999999).random()}"
        val auth = koin.get<AuthInteractor>()
        val users = koin.get<UserInteractor>()
        val holder = koin.get<CurrentActivityHolder>().apply { currentActivity = Activity() }
        val sent = await { auth.requestSmsCode(phone).first() as RequestResult.Success }.data as SendCodeResult.CodeSent
        holder.currentActivity = null
        await {
            auth.signInWith(PhoneAuthProvider.getCredential(sent.verificationId, PhoneAuthProvider.sentCode(phone)!!))
            users.createUserIfNeeded(auth.userId, phone)
            users.updateSelfUserInfo(isLawyer = lawyer, name = "Ann", secondName = "Lee")
        }
        return auth.userId
    }

    /** Starts the app from the launcher (closing the one running) and lets it settle. */
    private fun start(): MainActivity {
        running?.pause()?.stop()?.destroy()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        running = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle(1500)
        return running!!.get()
    }

    private fun settle(millis: Long) = repeat((millis / 50).toInt()) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    private fun <T> await(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        while (result.isActive) settle(50)
        return runBlocking { result.await() }
    }

    private fun top(activity: MainActivity) = top(activity.supportFragmentManager)

    private fun top(manager: FragmentManager): Fragment? =
        manager.fragments.lastOrNull { it.isVisible }?.let { top(it.childFragmentManager) ?: it }
}
