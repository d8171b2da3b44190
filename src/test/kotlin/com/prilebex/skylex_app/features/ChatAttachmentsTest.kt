package com.prilebex.skylex_app.features

import android.app.AlarmManager
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.notification.NotificationType
import com.prilebex.i_messages.MessagesFeatureRequest
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.file_upload.FileUploadingService
import com.prilebex.skylex_app.features.select_file.SelectFileTypeDialog
import com.prilebex.skylex_app.features.select_file.utils.SelectFileLaunchMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Attaching files in a chat: the picker behind the storage permission, and the uploads it starts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
class ChatAttachmentsTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun oneAllowOfStorageOpensTheFilePicker() {
        // the attach sheet in a chat mode, over a plain activity in the app's theme
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val dialog = SelectFileTypeDialog.getInstance(SelectFileLaunchMode.SelectAnyFile, "attach")
        dialog.showNow(activity.supportFragmentManager, SelectFileTypeDialog.TAG)
        dialog.requireView().findViewById<View>(R.id.v_file).performClick()

        // the user allows what is asked
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        val picker = shadowOf(activity).nextStartedActivity?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertEquals(Intent.ACTION_GET_CONTENT, picker?.action)
    }

    @Test
    fun twoUploadsStartedAtOnceBothReachTheUploadService() {
        val app = RuntimeEnvironment.getApplication()
        val messages = KoinContextHandler.get().get<MessagesFeatureRequest>()
        val image = MessageAttachment("a.jpg", 3, AttachmentType.ImageType("image/jpeg"), "", "/sdcard/a.jpg")
        // one image shared to two chats
        messages.startFileUploading("room1", "m1", image, NotificationType.Default)
        messages.startFileUploading("room2", "m2", image, NotificationType.Default)

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarms.scheduledAlarms.toList().forEach { alarms.fireAlarm(it) }
        val started = generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == FileUploadingService::class.java.name }
            .map { it.getStringExtra(FileUploadingService.ARG_ROOM_ID) to it.getStringExtra(FileUploadingService.ARG_MESSAGE_ID) }
        assertEquals(listOf("room1" to "m1", "room2" to "m2"), started.toList().sortedBy { it.second })
    }
}
