/*
 * Two tests cover group chats through AppDriver. The first creates a group by picking Bob and
 * naming it, then checks the chat_rooms document and opens the group. The second writes a group
 * room directly, opens its info screen and follows a member to their profile. Both start from a
 * chat with Bob, so Bob already exists as a user.
 */
package com.prilebex.skylex_app.jobs

import android.Manifest
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms.ChatRoomsFragment
import com.prilebex.skylex_app.features.create_chat.CreateChatFragment
import com.prilebex.skylex_app.features.create_group_chat.fill_group_chat_info.FillGroupChatInfoFragment
import com.prilebex.skylex_app.features.create_group_chat.pick_members.PickChatMembersFragment
import com.prilebex.skylex_app.features.group_chat_info.GroupChatInfoFragment
import com.prilebex.skylex_app.features.group_chat_room.GroupChatRoomFragment
import com.prilebex.skylex_app.features.user_profile.UserProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Group chats: created from picked members and a name; the group's info and a member's profile. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupChatJobsTest {

    private val firestore = FirebaseFirestore.getInstance()

    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun groupChatIsCreatedFromPickedMembersAndOpens() {
        // Only the driver is kept; the one-to-one room id is not needed.
        val (app) = AppDriver().chatWithBob("bob18", "2025550181", "Gia", "Ward")
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        app.click(R.id.btn_new_chat).screen<CreateChatFragment>()
        app.tap("New group chat").screen<PickChatMembersFragment>()
        app.tap("Bob Ray").click(R.id.btn_next).screen<FillGroupChatInfoFragment>()
        app.type(R.id.et_name, "Team 18").click(R.id.btn_next)

        // After naming, the app returns to the chat list instead of opening the group, hence the
        // tap below.
        app.screen<ChatRoomsFragment>()
        // Filtered by name because Bob is also in the one-to-one room with this user.
        val group = firestore.collection("chat_rooms").whereArrayContains("user_ids", "bob18").get().result.documents
            .single { it.getString("room_name") == "Team 18" }
        // A group is stored with room_type 2, against 0 for a room made from a contact.
        assertEquals(2L, group.get("room_type"))
        assertEquals(setOf(uid(), "bob18"), (group.get("user_ids") as List<*>).toSet())
        app.tap("Team 18").screen<GroupChatRoomFragment>()
    }

    @Test
    fun groupInfoShowsTheMembersAndOpensAMembersProfile() {
        val (app) = AppDriver().chatWithBob("bob19", "2025550191", "Gia", "Ward")
        // Writes the group room directly with the type a created group gets, so this test skips
        // the creation screens.
        AppDriver.room(uid(), "bob19", type = 2, name = "Team 19")
        app.tap("Team 19").screen<GroupChatRoomFragment>()
        app.click(R.id.tv_title).screen<GroupChatInfoFragment>()
        // Members load after the screen opens; the assertion prints every shown text if either
        // name is missing.
        app.settle(3000) { "Bob Ray" in app.texts() }
        assertTrue(app.texts().toString(), "Bob Ray" in app.texts() && "Gia Ward" in app.texts())
        app.tap("Bob Ray").screen<UserProfileFragment>()
        val shown = app.settle(3000) { "Bob Ray" in app.texts() }
        assertTrue(app.texts().toString(), shown)
    }

    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid
}
