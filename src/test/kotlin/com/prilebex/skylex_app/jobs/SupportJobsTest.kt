/*
 * Covers the support chat from both sides. For a client, the first test waits for the welcome
 * script, leaves through another tab and a pushed screen and comes back. It then checks that the
 * list still holds only the script and header and sits above the quick replies. The second test
 * pauses the activity past the script's delay and expects the replies once it resumes. For staff,
 * the third test seeds a support_ids entry and a support room, signs up with the matching number
 * and expects the room in the support queue; tearDown deletes that entry after every test.
 */
package com.prilebex.skylex_app.jobs

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms.ChatRoomsFragment
import com.prilebex.skylex_app.features.chat_rooms.support_chat_rooms.SupportChatRoomsFragment
import com.prilebex.skylex_app.features.create_chat.CreateChatFragment
import com.prilebex.skylex_app.features.support_chat.SupportChatFragment
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Support: a client's support chat runs the welcome script; support staff see the queue of support chats. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportJobsTest {

    private val firestore = FirebaseFirestore.getInstance()
    /**
     * The entry is named once here, so the staff test writes and tearDown deletes the same
     * document.
     */
    private val staffEntry = firestore.collection("support_ids").document("staff20")

    @get:Rule
    val signedOut = SignedOutApp()

    @After
    fun tearDown() {
        // Runs after every test, including those that never wrote the entry.
        staffEntry.delete()
    }

    @Test
    fun clientsSupportChatRunsTheWelcomeScriptOnceAboveTheQuickReplies() {
        val app = AppDriver().start().signUp("2025550203", "Cal", "Hart")
        app.screen<UserInstructionFragment>().also { app.click(R.id.btn_close) }
        app.screen<SupportChatFragment>()
        val chose = app.activity.getString(R.string.legal_help_chose_message)
        // The script's lines come on a delay, so the test waits up to 10000 ms for the chosen-help
        // message.
        assertTrue(app.texts().toString(), app.settle(10000) { chose in app.texts() })
        // leave for the Chats tab and a screen over the main flow, back, then the Support tab again
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).selectedItemId = R.id.action_chats
        app.screen<ChatRoomsFragment>()
        app.click(R.id.btn_new_chat).screen<CreateChatFragment>()
        app.activity.onBackPressed()
        app.screen<ChatRoomsFragment>()
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).selectedItemId = R.id.action_support
        app.screen<SupportChatFragment>()
        val replies = app.view<RecyclerView>(R.id.rv_respond_messages)
        app.settle(10000) { replies.isShown }

        val messages = app.view<RecyclerView>(R.id.rv_messages)
        // A count of 4 after coming back shows the script was not replayed when the screen was
        // shown again.
        assertEquals("the script's 3 lines and the header", 4, messages.adapter!!.itemCount)
        // The bottom edge of the messages must not pass the top edge of the replies, so no message
        // is hidden under the quick replies.
        assertTrue("${messages.bottom} > ${replies.top}", messages.bottom <= replies.top)
        app.tap(app.activity.getString(R.string.family_based_immigration))
        assertTrue("the chosen reply is the user's", "Cal Hart" in app.texts())
    }

    @Test
    fun quickRepliesAreOfferedWhenTheClientComesBackAfterTheWelcomeDelay() {
        val app = AppDriver().start().signUp("2025550204", "Dee", "Moss")
        app.screen<UserInstructionFragment>().also { app.click(R.id.btn_close) }
        app.screen<SupportChatFragment>()
        val replies = app.view<RecyclerView>(R.id.rv_respond_messages)
        // Just after the screen opens, the replies are not shown because the 9 s delay has not
        // passed.
        assertFalse(replies.isShown)
        // the client leaves the app before the quick replies come, and is away past the 9 s
        app.controller.pause()
        // The 12000 ms pass while the activity is paused, so the delay ends while the screen is
        // not resumed.
        app.settle(12000)
        app.controller.resume()
        // The 3000 ms allowed after resuming is far less than another 9 s delay, so the replies
        // must come from the time already waited, not from a timer that starts again.
        assertTrue("no quick replies", app.settle(3000) { replies.isShown })
    }

    @Test
    fun supportStaffSeeTheSupportQueue() {
        // the staff member's uid, as the Auth stand-in derives it from the number
        val staff = MessageDigest.getInstance("SHA-256").digest("+12025550202".toByteArray())
            .joinToString("") { "%02x".format(it) }.take(28)
        // Writes the computed uid under support_id, so the user who signs up below with the hashed
        // number counts as support staff.
        staffEntry.set(mapOf("support_id" to staff))
        AppDriver.user("client20", "Cy", "Dean")
        // a client's support room, as ChatRoomsInteractor.createSupportChatRoomIfNeeded writes it
        AppDriver.room("client20", staff, type = 1, name = "Cy Dean")

        // Signs up with the number hashed above, so this user's uid equals staff.
        val app = AppDriver().start().signUp("2025550202", "Sam", "Ortiz")
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).selectedItemId = R.id.action_chats
        app.screen<ChatRoomsFragment>()
        app.tap("Support chats", app.view(R.id.rv_chats)).screen<SupportChatRoomsFragment>()
        assertTrue(app.texts().toString(), app.settle(3000) { "Cy Dean" in app.texts() })
    }
}
