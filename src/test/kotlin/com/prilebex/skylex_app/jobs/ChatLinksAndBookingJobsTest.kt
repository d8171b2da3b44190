/*
 * Drives the whole app under Robolectric through AppDriver, starting signed out under the
 * SignedOutApp rule, and checks the results in Firestore and on screen. The booking test seeds two
 * consultation plans, opens a chat with an attorney, picks a plan in BookConsultationDialog and
 * reads back the single consultation document written. The link test gets a share link from
 * DeeplinkInteractor and posts a message holding it into the room's chat_messages. It then finds
 * the shown text with message(), clicks its link span and expects UserProfileFragment.
 */
package com.prilebex.skylex_app.jobs

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.base.utils.RequestResult
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.chat.dialog.book_consultation.BookConsultationDialog
import com.prilebex.skylex_app.features.chat_room.ChatRoomFragment
import com.prilebex.skylex_app.features.user_profile.UserProfileFragment
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** From a chat with an attorney, a client books a consultation; a profile link in a message opens that profile. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatLinksAndBookingJobsTest {

    private val firestore = FirebaseFirestore.getInstance()

    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun clientBooksAConsultationWithTheAttorneyFromTheChat() {
        val plans = firestore.collection("consultation_plans")
        // The tap below picks a plan by a label made of that plan's name, minutes and price.
        plans.document("short").set(mapOf("id" to 1, "name" to "Call", "minutes" to 15, "calendly_link" to "", "price" to "$20"))
        plans.document("long").set(mapOf("id" to 2, "name" to "Meeting", "minutes" to 60, "calendly_link" to "", "price" to "$80"))
        val (app, roomId) = chat("2025550102", "bob10", lawyer = true)
        app.click(R.id.button_book_consultation).screen<BookConsultationDialog>()
        app.tap("Meeting: 60 min, \$80")

        val bookings = firestore.collection("consultations")
        // The booking is written after the tap returns, so the query is polled for up to 5 s
        // before single() is applied.
        assertTrue("no booking", app.settle(5000) { bookings.get().result.documents.isNotEmpty() })
        val booking = bookings.get().result.documents.single()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Firestore hands integers back as Long, hence 2L for the plan seeded with id 2.
        assertEquals(listOf(2L, roomId, uid), listOf("plan_id", "room_id", "user_id").map { booking[it] })
        assertTrue(booking.getString("user_link")!!, uid in booking.getString("user_link")!!)
    }

    @Test
    fun profileLinkInAMessageOpensThatProfile() {
        val (app, roomId) = chat("2025550292", "bob29", lawyer = false)
        // Bob's profile link as the app makes it to share a profile
        val made = GlobalScope.async(Dispatchers.Unconfined) { GlobalContext.get().get<DeeplinkInteractor>().createShareLink("bob29") }
        // Unconfined runs the coroutine on this thread until its first suspension. Settling lets
        // the request finish, because getCompleted throws while the Deferred is still active.
        app.settle(300)
        // The cast throws if the link could not be made, so the test fails here rather than at the
        // click.
        val link = (made.getCompleted() as RequestResult.Success).data
        firestore.collection("chat_rooms").document(roomId).collection("chat_messages").add(mapOf(
            "msg_epoch" to FieldValue.serverTimestamp(), "msg_text" to "My profile: $link", "sender_name" to "Bob Ray",
            "sender_id" to "bob29", "status" to 0, "type" to 0
        ))
        // The message is shown only after the room's listener delivers it and the list lays it
        // out, so it is polled before being read.
        app.settle(3000) { message(app.top()!!.view!!) != null }
        val text = message(app.top()!!.view!!) ?: error("no message in ${app.texts()}")
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)

        app.screen<UserProfileFragment>()
        assertTrue(app.texts().toString(), app.settle(3000) { "Bob Ray" in app.texts() })
    }

    /** The shown message that starts with "My profile: ". */
    private fun message(view: View): TextView? = when {
        // A hidden view returns null without visiting its children, so text in hidden subtrees is
        // never matched. Otherwise the search is depth-first and returns the first match in child
        // order.
        !view.isShown -> null
        view is TextView && view.text.startsWith("My profile: ") -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { message(view.getChildAt(it)) }
        else -> null
    }

    /** Signs Gia, a client, up and opens her chat with Bob. */
    private fun chat(phone: String, bob: String, lawyer: Boolean): Pair<AppDriver, String> =
        AppDriver().chatWithBob(bob, phone, "Gia", "Ward", lawyer).also { (app) -> app.tap("Bob Ray").screen<ChatRoomFragment>() }
}
