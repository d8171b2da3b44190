package com.prilebex.skylex_app.jobs

import android.Manifest
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms.ChatRoomsFragment
import com.prilebex.skylex_app.features.create_chat.CreateChatFragment
import com.prilebex.skylex_app.features.create_group_chat.fill_group_chat_info.FillGroupChatInfoFragment
import com.prilebex.skylex_app.features.create_group_chat.pick_members.PickChatMembersFragment
import com.prilebex.skylex_app.features.group_chat_info.GroupChatInfoFragment
import com.prilebex.skylex_app.features.group_chat_room.GroupChatRoomFragment
import com.prilebex.skylex_app.features.main_flow.MainFlowFragment
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import com.prilebex.skylex_app.features.user_profile.UserProfileFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Group chats: created from picked members and a name (job 18); the group's info and a member's profile (job 19). */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupChatJobsTest {

    private val firestore = FirebaseFirestore.getInstance()

    // the Auth stand-in keeps its user for the whole JVM: each test starts and ends signed out
    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @After
    fun tearDown() {
        signOut()
        stopKoin()
    }

    @Test
    fun groupChatIsCreatedFromPickedMembersAndOpens() {
        val app = chatsOf("2025550181", "bob18")
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        app.click(R.id.btn_new_chat).screen<CreateChatFragment>()
        app.tap("New group chat").screen<PickChatMembersFragment>()
        app.tap("Bob Ray").click(R.id.btn_next).screen<FillGroupChatInfoFragment>()
        app.type(R.id.et_name, "Team 18").click(R.id.btn_next)

        app.screen<ChatRoomsFragment>()
        val group = firestore.collection("chat_rooms").whereArrayContains("user_ids", "bob18").get().result.documents
            .single { it.getString("room_name") == "Team 18" }
        assertEquals(2L, group.get("room_type"))
        assertEquals(setOf(uid(), "bob18"), (group.get("user_ids") as List<*>).toSet())
        app.tap("Team 18").screen<GroupChatRoomFragment>()
    }

    @Test
    fun groupInfoShowsTheMembersAndOpensAMembersProfile() {
        val app = chatsOf("2025550191", "bob19")
        room(2, "Team 19", uid(), "bob19")
        app.tap("Team 19").screen<GroupChatRoomFragment>()
        app.click(R.id.tv_title).screen<GroupChatInfoFragment>()
        app.settle(3000) { "Bob Ray" in app.texts() }
        assertTrue(app.texts().toString(), "Bob Ray" in app.texts() && "Gia Ward" in app.texts())
        app.tap("Bob Ray").screen<UserProfileFragment>()
        val shown = app.settle(3000) { "Bob Ray" in app.texts() }
        assertTrue(app.texts().toString(), shown)
    }

    /** Signs up Gia, who has a chat with Bob, closes the walkthrough and opens the Chats tab. */
    private fun chatsOf(phone: String, bob: String): AppDriver {
        firestore.collection("users").document(bob)
            .set(mapOf("first_name" to "Bob", "last_name" to "Ray", "is_lawyer" to false, "phone" to "+1", "fcm_token" to ""))
        val app = AppDriver().start().signUp(phone, "Gia", "Ward")
        app.screen<UserInstructionFragment>().also { app.click(R.id.btn_close) }
        room(0, "", uid(), bob)
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).selectedItemId = R.id.action_chats
        app.screen<ChatRoomsFragment>()
        app.settle(3000) { "Bob Ray" in app.texts() }
        return app
    }

    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid

    /** A room as ChatRoomsInteractor.createChatRoom writes it. */
    private fun room(type: Int, name: String, vararg ids: String) {
        firestore.collection("chat_rooms").add(mapOf(
            "last_msg_epoch" to FieldValue.serverTimestamp(), "last_msg" to "", "user_ids" to ids.toList(),
            "users" to ids.associateWith { mapOf("unread_msg_nbr" to 0L) }, "last_msg_type" to 0, "room_type" to type,
            "last_msg_sender" to "", "room_name" to name, "room_avatar" to ""
        ))
    }
}
