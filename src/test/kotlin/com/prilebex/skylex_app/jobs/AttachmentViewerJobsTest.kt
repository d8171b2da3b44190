package com.prilebex.skylex_app.jobs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper.getMainLooper
import android.view.View
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.chat_room.ChatRoomFragment
import com.prilebex.skylex_app.features.image_viewer.ImageViewerFragment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A received picture opens in the image viewer, whose Save downloads it into Pictures after one allow. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttachmentViewerJobsTest {

    private val firestore = FirebaseFirestore.getInstance()

    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun receivedPictureOpensInTheViewerAndOneAllowSavesIt() {
        val (app, room) = AppDriver().chatWithBob("bob9", "2025550091", "Ivy", "Park")

        // Bob's picture, in Storage and in a message of the room as his app sends it
        val picture = File(app.activity.cacheDir, "bob.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val upload = FirebaseStorage.getInstance().getReference("chat/bob.png").putFile(Uri.fromFile(picture))
        app.settle(3000) { upload.isComplete }
        val url = FirebaseStorage.getInstance().getReference("chat/bob.png").downloadUrl.result.toString()
        firestore.collection("chat_rooms").document(room).collection("chat_messages").add(mapOf(
            "msg_epoch" to FieldValue.serverTimestamp(), "msg_text" to "", "sender_name" to "Bob Ray", "sender_id" to "bob9",
            "status" to 0, "type" to 0,
            "attachments" to listOf(mapOf("name" to "bob.png", "size" to picture.length(), "mimeType" to "image/png", "path" to url, "duration" to 0))
        ))
        app.tap("Bob Ray").screen<ChatRoomFragment>()
        app.settle(3000) { app.top()?.view?.findViewById<View>(R.id.iv_attach) != null }
        // the tap asks for storage, as does Save in the viewer: the user allows what is asked, once each time
        tapAndAllow(app, R.id.iv_attach)
        app.screen<ImageViewerFragment>()
        tapAndAllow(app, R.id.iv_save)

        val pictures = app.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        fun saved() = pictures.listFiles().orEmpty().singleOrNull()?.takeIf { it.length() == picture.length() }
        app.settle(5000) { saved() != null }
        assertArrayEquals(picture.readBytes(), saved()?.readBytes())
    }

    /** Taps [id] and allows the permissions it asks for, answering as Android's permission screen does. */
    private fun tapAndAllow(app: AppDriver, id: Int) {
        app.view<View>(id).performClick()
        runMainThread()
        val request = shadowOf(app.activity).lastRequestedPermission
        shadowOf(app.activity.application).grantPermissions(*request.requestedPermissions)
        shadowOf(app.activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }))
        runMainThread()
        app.settle(300)
    }

    /** Runs what the main thread has to do now; asking again for permissions already held is answered at once, endlessly. */
    private fun runMainThread() {
        val looper = shadowOf(getMainLooper())
        repeat(1000) { if (!looper.isIdle) looper.runOneTask() }
        assertTrue("the main thread keeps asking for permissions", looper.isIdle)
    }
}
