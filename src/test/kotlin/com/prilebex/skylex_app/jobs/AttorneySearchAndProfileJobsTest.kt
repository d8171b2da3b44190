/*
 * Seeds Firestore with one attorney's user and full-profile documents, signs a client up, closes
 * the user walkthrough and searches for the attorney from the Search tab. searchForLawyer does all
 * of this and returns the driver with the result listed. One test checks only that the name is
 * listed. The other opens the first result and checks, in order, the activity starts that its
 * phone, address, website and share rows queue on the application shadow. Each test signs up with
 * its own phone number.
 */
package com.prilebex.skylex_app.jobs

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.attorney_search.AttorneySearchFragment
import com.prilebex.skylex_app.features.attorney_search.search_result.AttorneySearchResultFragment
import com.prilebex.skylex_app.features.lawyer_profile.LawyerProfileFragment
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A client finds an attorney from the Search tab, opens the profile and contacts or shares it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttorneySearchAndProfileJobsTest {

    /**
     * Id of both seeded documents; it must appear in the shared profile text.
     */
    private val lawyerId = "lawyer-perry-marlow"

    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun `a query on the Search tab lists the attorney stored in Firestore`() {
        val app = searchForLawyer("2025550171")
        assertTrue(app.texts().toString(), "Perry Marlow" in app.texts())
    }

    @Test
    fun `an attorney's profile dials, opens the map and site, and shares a profile link`() {
        val app = searchForLawyer("2025550172")
        // Opens the first result through its view holder; !! fails if position 0 has no holder.
        app.view<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        app.screen<LawyerProfileFragment>()
        // Waits until the office phone from lawyer_full_profile is shown.
        app.settle(3000) { "+1 202 555 0199" in app.texts() }
        // Each nextStartedActivity below pops one recorded start, so the clicks and reads must
        // stay in this order.
        val started = shadowOf(RuntimeEnvironment.getApplication())
        app.click(R.id.sim_office_phone)
        // The dial intent carries the office phone as stored, spaces included.
        assertEquals("tel:+1 202 555 0199", started.nextStartedActivity.dataString)
        app.click(R.id.sim_address)
        // The stored address becomes a percent-encoded maps query: spaces turn into %20 and the
        // comma into %2C.
        assertEquals("http://maps.google.co.in/maps?q=1%20Wall%20Street%2C%20New%20York", started.nextStartedActivity.dataString)
        app.click(R.id.sim_website)
        assertEquals("https://marlow.example", started.nextStartedActivity.dataString)
        app.click(R.id.v_share)
        // The share start is not immediate, so the test waits until one is queued.
        app.settle(3000) { started.peekNextStartedActivity() != null }
        // The start is a chooser whose EXTRA_INTENT holds the share; its text must contain
        // lawyerId, and is printed on failure.
        val shared = started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!, lawyerId in shared.getStringExtra(Intent.EXTRA_TEXT)!!)
    }

    /** Signs a client up, stores an attorney as the app writes users, closes the walkthrough and searches. */
    private fun searchForLawyer(phone: String): AppDriver {
        val db = FirebaseFirestore.getInstance()
        // set is not awaited; the writes are issued ahead of sign-up and the search.
        db.collection("users").document(lawyerId).set(
            mapOf("first_name" to "Perry", "last_name" to "Marlow", "is_lawyer" to true, "phone" to "+12025550199", "fcm_token" to "")
        )
        db.collection("lawyer_full_profile").document(lawyerId).set(
            mapOf("office_phone" to "+1 202 555 0199", "office_address" to "1 Wall Street, New York", "office_site" to "marlow.example")
        )
        val app = AppDriver().start().signUp(phone = phone)
        // Closes the walkthrough through its own view, then waits for the fragment to be gone
        // rather than for a next screen.
        app.screen<UserInstructionFragment>().view!!.findViewById<View>(R.id.btn_close).performClick()
        app.settle(1000) { app.find<UserInstructionFragment>() == null }
        app.click(R.id.action_search).screen<AttorneySearchFragment>()
        // A lowercase query, "marlow", is typed against the stored "Marlow".
        app.type(R.id.et_search, "marlow").click(R.id.btn_search)
        app.screen<AttorneySearchResultFragment>()
        app.settle(3000) { "Perry Marlow" in app.texts() }
        return app
    }
}
