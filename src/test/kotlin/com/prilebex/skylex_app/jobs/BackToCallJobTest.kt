/*
 * Seeds one attorney user document, grants the call permissions and signs a client up. The client
 * reaches that attorney's profile through a search and starts a call from it. Once the call is
 * InProgress, back returns to the profile. The test waits there for the back-to-call button to
 * reach translationX 0, clicks it and expects the call screen again. The call is ended before the
 * test returns.
 */
package com.prilebex.skylex_app.jobs

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_calls.data.CurrentCallState
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.attorney_search.AttorneySearchFragment
import com.prilebex.skylex_app.features.attorney_search.search_result.AttorneySearchResultFragment
import com.prilebex.skylex_app.features.call.CallFragment
import com.prilebex.skylex_app.features.lawyer_profile.LawyerProfileFragment
import com.prilebex.skylex_app.features.support_chat.SupportChatFragment
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The "back to call" button brings an ongoing call's screen back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackToCallJobTest {

    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun `the back to call button opens the call screen of the ongoing call`() {
        // Written before sign-up, so the later search for "Quill" can list it.
        FirebaseFirestore.getInstance().collection("users").document("lawyer0151").set(
            mapOf("first_name" to "Vera", "last_name" to "Quill", "is_lawyer" to true, "phone" to "+12025550159", "fcm_token" to "")
        )
        // Granted before the app starts, ahead of the call button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
        val app = AppDriver().start().signUp(phone = "2025550151")
        app.screen<UserInstructionFragment>()
        // Closing the walkthrough lands on the support chat screen.
        app.click(R.id.btn_close).screen<SupportChatFragment>()
        // The Search item is clicked through the bottom navigation's own item view.
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).findViewById<View>(R.id.action_search).performClick()
        app.screen<AttorneySearchFragment>()
        app.type(R.id.et_search, "Quill").click(R.id.btn_search).screen<AttorneySearchResultFragment>()
        val results = app.view<RecyclerView>(R.id.recycler)
        // Waits for at least one row before the first is clicked.
        app.settle(3000) { results.childCount > 0 }
        results.getChildAt(0).performClick()
        app.screen<LawyerProfileFragment>()
        // Settles with no condition before the call button is used.
        app.settle(1000)
        app.click(R.id.btn_call).screen<CallFragment>()
        val calls = GlobalContext.get().get<CallsInteractor>()
        // The state must be InProgress itself; any other non-idle state fails.
        assertTrue(app.settle(3000) { calls.getCallState() is CurrentCallState.InProgress })

        // Back leaves the call screen while the call goes on.
        app.activity.onBackPressed()
        app.screen<LawyerProfileFragment>()
        val button = app.view<View>(R.id.btn_back_to_call)
        // The button is in place once translationX is 0; the assertion fails if it never got there
        // within the bound.
        app.settle(3000) { button.translationX == 0f }
        assertEquals(0f, button.translationX)
        button.performClick()
        app.screen<CallFragment>()
        // Ends the call and lets the main thread run, so no call stays ongoing after the test.
        calls.endCall()
        app.settle(500)
    }
}
