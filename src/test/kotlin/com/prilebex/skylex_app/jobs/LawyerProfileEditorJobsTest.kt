/*
 * Two tests drive an attorney's own profile, which openOwnProfile reaches by signing up as an
 * attorney, closing the walkthrough and opening the Profile tab. The contacts test shows that an
 * email field with extra text blocks saving. It then takes the first Places suggestion for the
 * address and waits for office_address in lawyer_full_profile. The gallery test picks a PNG
 * through the file dialog, describes and applies it, then finds it in the profile's photos list,
 * opens it in the viewer and deletes it, expecting an empty list.
 */
package com.prilebex.skylex_app.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.lawyer_profile.LawyerProfileFragment
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.LawyerPhotoViewerFragment
import com.prilebex.skylex_app.features.profile_editor.lawyer.add_photo.AddLawyerPhotoFragment
import com.prilebex.skylex_app.features.profile_editor.lawyer.contacts.LawyerContactsFieldsEditorFragment
import com.prilebex.skylex_app.features.select_file.SelectFileTypeDialog
import com.prilebex.skylex_app.features.tooltip.attorney_instruction.AttorneyInstructionFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** An attorney edits a section of their profile and adds, views and deletes a gallery photo. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LawyerProfileEditorJobsTest {

    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun `the contacts section saves an office address found through Places`() {
        val app = openOwnProfile("2025550181")
        app.view<View>(R.id.efg_contacts).findViewById<View>(R.id.btn_edit).performClick()
        app.screen<LawyerContactsFieldsEditorFragment>()
        // an address inside other text is no email: the section can't be saved with it
        app.type(R.id.et_email, "write to ann@mail.example now")
        assertFalse(app.view<View>(R.id.btn_apply).isEnabled)
        // With the email cleared the section can be saved, as the later apply shows.
        app.type(R.id.et_email, "")
        val address = app.view<AutoCompleteTextView>(R.id.actv_address)
        address.setText("1600 penn")
        // Suggestions for the partial address arrive asynchronously, so the adapter is polled
        // until it holds at least one.
        app.settle(3000) { address.adapter.count > 0 }
        // The first suggestion's text replaces the input, as picking that item would.
        address.setText(address.adapter.getItem(0) as String)
        app.settle(300)
        app.click(R.id.btn_apply)
        val saved = { profile()?.getString("office_address") }
        // The save is polled for the exact formatted address, and assertEquals then reports any
        // difference.
        app.settle(3000) { saved() == "1600 Pennsylvania Avenue NW, Washington, DC 20500, USA" }
        assertEquals("1600 Pennsylvania Avenue NW, Washington, DC 20500, USA", saved())
    }

    @Test
    fun `a gallery photo is uploaded to Storage, listed in Firestore, viewed and deleted`() {
        val app = openOwnProfile("2025550182")
        shadowOf(app.activity.application).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Position 0 of the photo list opens the file picker; a second item appears only after the
        // upload.
        app.view<RecyclerView>(R.id.rv_photos).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        app.screen<SelectFileTypeDialog>().view!!.findViewById<View>(R.id.v_gallery).performClick()
        val picture = File(app.activity.cacheDir, "office.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val shadow = shadowOf(app.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        app.screen<AddLawyerPhotoFragment>()
        app.type(R.id.et_description, "Our office").click(R.id.btn_apply)
        // Null while the profile or its photos field is missing. Each entry is a map holding
        // avatar_description and avatar_path.
        val photos = { profile()?.get("photos") as? List<*> }
        app.settle(5000) { photos()?.size == 1 }
        val photo = photos()!!.single() as Map<*, *>
        assertEquals("Our office", photo["avatar_description"])
        assertTrue(photo["avatar_path"].toString(), File(Uri.parse(photo["avatar_path"] as String).path!!).isFile)

        // Waits until the list shows the new photo next to the first item, then opens it at
        // position 1.
        app.settle(2000) { app.view<RecyclerView>(R.id.rv_photos).adapter!!.itemCount == 2 }
        app.view<RecyclerView>(R.id.rv_photos).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        app.screen<LawyerPhotoViewerFragment>()
        app.settle(2000) { "Our office" in app.texts() }
        app.click(R.id.iv_delete)
        // Deleting leaves an empty photos list rather than removing the field, since the
        // comparison with an empty list needs a list.
        app.settle(3000) { photos()?.isEmpty() == true }
        assertEquals(emptyList<Any>(), photos())
    }

    /**
     * Reads the signed-in attorney's lawyer_full_profile on each call, so the polling lambdas
     * built on it see fresh data.
     */
    private fun profile() = FirebaseFirestore.getInstance().collection("lawyer_full_profile")
        .document(FirebaseAuth.getInstance().currentUser!!.uid).get().result

    /** Signs an attorney up, closes the walkthrough and opens the Profile tab. */
    private fun openOwnProfile(phone: String): AppDriver {
        val app = AppDriver().start().signUp(phone = phone, attorney = true)
        app.screen<AttorneyInstructionFragment>().view!!.findViewById<View>(R.id.btn_close).performClick()
        // Waits until the walkthrough is gone before tapping the Profile tab; the later settle
        // lets the profile load.
        app.settle(1000) { app.find<AttorneyInstructionFragment>() == null }
        app.click(R.id.action_profile).screen<LawyerProfileFragment>()
        app.settle(2000)
        return app
    }
}
