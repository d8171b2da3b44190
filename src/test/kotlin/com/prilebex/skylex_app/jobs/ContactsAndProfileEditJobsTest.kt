/*
 * Three tests drive the signed-out app through AppDriver: the contacts sync worker filling the
 * ContactsDao table, a one-to-one room created by tapping a phone contact, and profile edits saved
 * from the unsaved-changes dialog. setUp registers PhoneBook under the contacts authority, so
 * every contacts query the app makes gets the same six rows. It also writes the users those rows
 * can match, one of them an attorney whose full profile holds an avatar path. Tests run in name
 * order, so the worker test runs first in the JVM.
 */
package com.prilebex.skylex_app.jobs

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.database.contacts.ContactsDao
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.chat_room.ChatRoomFragment
import com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms.ChatRoomsFragment
import com.prilebex.skylex_app.features.create_chat.CreateChatFragment
import com.prilebex.skylex_app.features.select_file.SelectFileTypeDialog
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import com.prilebex.skylex_app.features.user_profile.UserProfileFragment
import com.prilebex.skylex_app.features.user_profile_editor.UserProfileEditorFragment
import com.prilebex.skylex_app.view.PhoneNumberEditView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A chat with a phone contact, editing one's own profile, the contacts sync worker. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // WorkManager starts once a JVM, with the first test's app: the worker's test first
class ContactsAndProfileEditJobsTest {

    /** The device phone book: display name and number, as the user typed them. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * Uri, projection, selection and sort are all ignored: each query gets a fresh cursor with
         * the same two columns and rows.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
                // Two rows are the same number written two ways, one uses dashes, one shares its
                // digits with the worker test's sign-up number apart from a leading 1, one is
                // empty and one matches no user.
                listOf("Ann Lee" to "+1 (202) 555-0300", "Ann again" to "1 202 555 0300", "Bob Ray" to "202-555-0310",
                    "Me" to "+1 202 555 0331", "Nobody" to "", "Zed" to "444").forEach { addRow(arrayOf(it.first, it.second)) }
            }
        /**
         * The write methods change nothing and report zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val firestore = FirebaseFirestore.getInstance()

    /** Ann, an attorney with an avatar, and Bob use the app; the phone book holds them and others. */
    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        AppDriver.user("ann", "Ann", "Lee", lawyer = true, phone = "+1 202 555 0300")
        // Only the avatar is written here; the worker test expects its avatar_path as this
        // attorney's contact avatar.
        firestore.collection("lawyer_full_profile").document("ann")
            .set(mapOf("avatar" to mapOf("avatar_name" to "a.png", "avatar_path" to "avatars/a.png")))
        // Bob's stored number has no punctuation while his phone book entry has dashes, yet the
        // worker test expects him matched.
        AppDriver.user("bob", phone = "2025550310")
    }

    @get:Rule
    val signedOut = SignedOutApp()

    /**
     * The backquoted name starts with "a", ahead of "edits" and "tapping", so NAME_ASCENDING runs
     * it first.
     */
    @Test
    fun `a sign-up starts the contacts sync worker, which fills the contacts table with the users in the phone book`() {
        val app = AppDriver().start()
        // The contacts permission is granted after start but before sign-up, which starts the
        // worker.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        // the device is online: the worker's network constraint holds
        val connectivity = app.activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        app.signUp("2025550331")
        val dao = KoinContextHandler.get().get<ContactsDao>()
        val contacts = { runBlocking(Dispatchers.IO) { dao.getAllContacts().map { it.toContactInfo() } } }
        // Polls until rows land; the list is then compared exactly and in order. Ann is expected
        // once although two rows carry her number, and the sign-up number's row adds nothing.
        app.settle(5000) { contacts().isNotEmpty() }
        // other users' numbers only, once each, an attorney with the avatar of their profile
        assertEquals(listOf(ContactInfo("ann", "Ann Lee", "12025550300", "avatars/a.png"), ContactInfo("bob", "Bob Ray", "2025550310", "")),
            contacts())
    }

    @Test
    fun `tapping a phone contact creates the chat room with them and opens it`() {
        val app = signedUp("2025550171")
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).selectedItemId = R.id.action_chats
        app.screen<ChatRoomsFragment>()
        app.click(R.id.btn_new_chat).screen<CreateChatFragment>()
        app.tap("Bob Ray").screen<ChatRoomFragment>()
        // The room is written after the tap, so it is polled; single() then fails if more than one
        // room with Bob exists.
        val rooms = { firestore.collection("chat_rooms").whereArrayContains("user_ids", "bob").get().result.documents }
        app.settle(3000) { rooms().isNotEmpty() }
        val room = rooms().single()
        assertEquals(0L, room.get("room_type"))
        // Compared as sets, so the order of user_ids does not matter.
        assertEquals(setOf(uid(), "bob"), (room.get("user_ids") as List<*>).toSet())
    }

    @Test
    fun `edits to the own profile are saved from the unsaved-changes dialog on leaving`() {
        val app = signedUp("2025550231")
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).findViewById<View>(R.id.action_profile).performClick()
        app.screen<UserProfileFragment>()
        app.click(R.id.fab_edit_profile).screen<UserProfileEditorFragment>()
        // Waits for the editor to load the current first name before typing over it.
        app.settle(2000) { "Gia" in app.texts() }
        app.type(R.id.et_first_name, "Gina").type(R.id.et_position, "Paralegal")
        // The saved phone keeps this exact spacing, as the assertion below checks.
        app.view<PhoneNumberEditView>(R.id.et_phone).setText("+1 202 555 0232")
        shadowOf(app.activity.application)
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The storage permissions come first; the gallery option then starts an activity for
        // result, which is answered below with a real PNG file.
        app.click(R.id.fab_edit_avatar).screen<SelectFileTypeDialog>().view!!.findViewById<View>(R.id.v_gallery).performClick()
        val picture = File(app.activity.cacheDir, "me.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val shadow = shadowOf(app.activity)
        // Returns RESULT_OK with the file's URI to the gallery request, which brings the editor
        // back.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        app.screen<UserProfileEditorFragment>()

        // Leaving with unsaved edits raises an AlertDialog, and its positive button saves them.
        app.activity.onBackPressed()
        app.settle(500)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.screen<UserProfileFragment>()
        assertTrue(app.texts().toString(), app.settle(2000) { "Gina Ward" in app.texts() })
        // Names and phone are read from users, the position from user_full_profile.
        val user = firestore.collection("users").document(uid()).get().result
        val profile = firestore.collection("user_full_profile").document(uid()).get().result
        assertEquals(listOf("Gina", "Ward", "+1 202 555 0232", "Paralegal"),
            listOf(user.getString("first_name"), user.getString("last_name"), user.getString("phone"), profile.getString("position")))
        // The stored avatar_path is parsed as a URI whose path must be an existing file.
        val avatar = (profile.get("avatar") as Map<*, *>)["avatar_path"] as String
        assertTrue(avatar, File(Uri.parse(avatar).path!!).isFile)
    }

    /** Signs Gia Ward up and closes the first-run walkthrough. */
    private fun signedUp(phone: String): AppDriver {
        val app = AppDriver().start().signUp(phone, "Gia", "Ward")
        app.screen<UserInstructionFragment>().also { app.click(R.id.btn_close) }
        return app
    }

    /**
     * Throws unless someone is signed in, so it is only valid after sign-up.
     */
    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid
}
