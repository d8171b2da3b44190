/*
 * Runs the registration and main-flow jobs from a signed-out start. The first two tests sign up
 * through the app's screens and then read the new user's document in the users collection through
 * stored. They check the names and the is_lawyer flag written for a client and for an attorney.
 * Other tests walk the bottom navigation with tab and restart the activity to see which screen and
 * tab come first once the walkthrough is closed. The rest page through the onboarding outside
 * touch mode, and compare the analytics events logged after a baseline count with the expected
 * names.
 */
package com.prilebex.skylex_app.jobs

import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.attorney_search.AttorneySearchFragment
import com.prilebex.skylex_app.features.auth.onboarding.OnboardingFragment
import com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms.ChatRoomsFragment
import com.prilebex.skylex_app.features.main_flow.MainFlowFragment
import com.prilebex.skylex_app.features.support_chat.SupportChatFragment
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import com.prilebex.skylex_app.features.user_profile.UserProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowView

/** Registration, the main flow's tabs and walkthrough, analytics events. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegistrationAndMainFlowJobsTest {

    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun `a client registers with a name, passes the welcome and reaches the main flow`() {
        val app = AppDriver().start().signUp(phone = "2025550201", firstName = "Cora", lastName = "Diaz")
        assertNotNull(app.find<MainFlowFragment>())
        // stored returns values in the order the fields are asked for, so is_lawyer false here and
        // true in the attorney test tell the two sign-up paths apart.
        assertEquals(listOf("Cora", "Diaz", false), stored("first_name", "last_name", "is_lawyer"))
    }

    @Test
    fun `an attorney registers as a lawyer with a name and reaches the main flow`() {
        val app = AppDriver().start().signUp(phone = "2025550202", firstName = "Saul", lastName = "Hart", attorney = true)
        assertNotNull(app.find<MainFlowFragment>())
        assertEquals(listOf("Saul", "Hart", true), stored("first_name", "last_name", "is_lawyer"))
    }

    @Test
    fun `the bottom tabs show chats, search, support and profile, and the next start opens support with no walkthrough`() {
        val app = AppDriver().start().signUp(phone = "2025550203")
        app.screen<UserInstructionFragment>()
        app.click(R.id.btn_close).screen<SupportChatFragment>()
        tab(app, R.id.action_chats).screen<ChatRoomsFragment>()
        tab(app, R.id.action_search).screen<AttorneySearchFragment>()
        tab(app, R.id.action_support).screen<SupportChatFragment>()
        tab(app, R.id.action_profile).screen<UserProfileFragment>()

        // the next start opens the support chat with its tab highlighted, and no walkthrough
        app.finish().start().screen<SupportChatFragment>()
        // Checks that the bar's selection matches the screen shown, not only that the support
        // fragment is on top.
        assertEquals(R.id.action_support, app.view<BottomNavigationView>(R.id.v_bottom_navigation).selectedItemId)
        assertNull(app.find<UserInstructionFragment>())
    }

    @Test
    fun `a keyboard user pages the onboarding with Next to its last page`() {
        // a keyboard or d-pad user's window is not in touch mode; frames are drawn, so the pager's scroll runs
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        ShadowView.setUseRealDrawTraversals(true)
        // Real draw traversals are a global shadow setting, so the finally block turns them off
        // even when an assertion fails, and later tests keep the default.
        try {
            val app = AppDriver().start()
            app.screen<OnboardingFragment>(20000)
            app.click(R.id.button_next).click(R.id.button_next)
            // Two Next clicks from page 0 land on index 2; the get started button showing there
            // marks it as the last page.
            assertEquals(2, app.view<ViewPager>(R.id.view_pager).currentItem)
            assertTrue(app.view<View>(R.id.get_started_button).isShown)
        } finally {
            ShadowView.setUseRealDrawTraversals(false)
        }
    }

    @Test
    fun `screen and button events reach the analytics tracker`() {
        val analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
        // Events logged before this test are skipped by this count, so earlier activity on the
        // same instance cannot satisfy the checks.
        val before = analytics.events.size
        val app = AppDriver().start().signUp(phone = "2025550204")
        app.screen<UserInstructionFragment>()
        app.click(R.id.btn_close).screen<SupportChatFragment>()
        tab(app, R.id.action_profile).screen<UserProfileFragment>()
        app.click(R.id.fab_edit_profile)

        // Each event is a pair of a name and a nullable Bundle of parameters, read below as first
        // and second.
        val events = analytics.events.drop(before)
        val names = events.map { it.first }
        listOf("Registration_Screen_Phone_Open", "Registration_Screen_Code_Result", "Registration_Screen_Name_Open",
            "Support_Screen_Open", "Profile_Screen_Open", "Profile_Screen_Open_Edit").forEach { assertTrue("no $it in $names", it in names) }
        // The last Profile_Screen_Open event must carry the parameter Profile with the value Mine;
        // a missing bundle gives null and the assertion fails.
        assertEquals("Mine", events.last { it.first == "Profile_Screen_Open" }.second?.getString("Profile"))
    }

    /** Fields of the signed-in user's document in the Firestore stand-in. */
    private fun stored(vararg fields: String): List<Any?> {
        // !! fails the test if sign-up left no user signed in.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The task's result is read at once, and a field missing from the document reads as null
        // in the returned list.
        val document = FirebaseFirestore.getInstance().collection("users").document(uid).get().result
        return fields.map { document[it] }
    }

    /** Taps the bottom bar's item [id]. */
    private fun tab(app: AppDriver, id: Int): AppDriver {
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).findViewById<View>(id).performClick()
        // Allows 300 ms for the tab's fragment switch to run before the caller checks the screen.
        app.settle(300)
        return app
    }
}
