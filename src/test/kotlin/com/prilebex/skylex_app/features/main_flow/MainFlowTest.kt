/*
 * Drives the app through AppDriver, starting from the SignedOutApp rule, signs a user up and walks
 * parts of the main flow: a shared profile link leading to a chat, the dial pad placing a call,
 * and the attorney walkthrough being finished. Screens are awaited with screen and settle.
 * CallsInteractor, DeeplinkInteractor and TooltipsInteractor are taken from the running Koin
 * context to produce input or check outcomes the UI does not show. closeWalkthrough dismisses the
 * user walkthrough that appears after a plain sign-up, before a test reaches the main tabs.
 */
package com.prilebex.skylex_app.features.main_flow

import android.Manifest
import android.content.Intent
import android.net.Uri
import com.example.i_tooltips.TooltipsInteractor
import com.google.firebase.auth.FirebaseAuth
import com.prilebex.base.utils.RequestResult
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_calls.data.CurrentCallState
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.call.CallFragment
import com.prilebex.skylex_app.features.chat_room.ChatRoomFragment
import com.prilebex.skylex_app.features.mobile_calls.MobileCallsFragment
import com.prilebex.skylex_app.features.tooltip.attorney_instruction.AttorneyInstructionFragment
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import com.prilebex.skylex_app.features.user_profile.UserProfileFragment
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The main flow as a signed-up user meets it, from the app's start. */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainFlowTest {

    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun `a profile's chat button opens the chat`() {
        val app = AppDriver().start().signUp(phone = "2025550141", firstName = "Bea")
        // Read before signOut, since currentUser is null afterwards.
        val other = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseAuth.getInstance().signOut()
        // The same driver is restarted with a second user, so the link is opened by someone other
        // than the profile it shows.
        app.finish().start().signUp(phone = "2025550142")
        closeWalkthrough(app)
        // A shared-profile link of the other user, opened in the app as a VIEW intent.
        val link = GlobalScope.async(Dispatchers.IO) { KoinContextHandler.get().get<DeeplinkInteractor>().createShareLink(other) }
        // Waits for the link; the cast below fails the test unless the result is
        // RequestResult.Success.
        app.settle(3000) { link.isCompleted }
        // newIntent hands the VIEW intent to the already running activity.
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse((link.getCompleted() as RequestResult.Success).data)))
        app.screen<UserProfileFragment>()
        // settle returns whether its condition came true, and the assertion message prints every
        // text on screen when it did not.
        val shown = app.settle(3000) { "Bea Lee" in app.texts() }
        assertTrue(app.texts().toString(), shown)
        // Back to the main flow (its view rebuilt, the bar's show posted) and at once on to the chat.
        app.click(R.id.btn_chat)
        app.screen<ChatRoomFragment>()
    }

    @Test
    fun `the dial-pad tab opens the dial pad, which calls a typed number`() {
        val app = AppDriver().start().signUp()
        closeWalkthrough(app)
        app.click(R.id.action_mobile_calls).screen<MobileCallsFragment>()
        "+12025550199".forEach { app.tap(it.toString()) }
        // Granted after typing, before fab_call is clicked.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
        app.click(R.id.fab_call).screen<CallFragment>()
        val calls = KoinContextHandler.get().get<CallsInteractor>()
        // Passes once the call state leaves Idle within the bound; the call need not connect.
        assertTrue(app.settle(5000) { calls.getCallState() != CurrentCallState.Idle })
    }

    @Test
    fun `the attorney walkthrough finished with Next, Next does not come back`() {
        // An attorney sign-up lands on the attorney walkthrough rather than the user one.
        val app = AppDriver().start().signUp(attorney = true)
        app.screen<AttorneyInstructionFragment>()
        // Finishes the walkthrough with its two Next buttons, search first and then profile.
        app.click(R.id.btn_search_next).click(R.id.btn_profile_next)
        // MainFlowVm shows the walkthrough again on each start while this holds.
        assertFalse(KoinContextHandler.get().get<TooltipsInteractor>().needShowAttorneyInstructionTooltips)
    }

    /**
     * Expects the user walkthrough on screen, closes it and settles for 500 with no condition.
     */
    private fun closeWalkthrough(app: AppDriver) {
        app.screen<UserInstructionFragment>()
        app.click(R.id.btn_close).settle(500)
    }
}
