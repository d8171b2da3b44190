package com.prilebex.skylex_app.features

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.select_file.SelectFileTypeDialog
import com.prilebex.skylex_app.features.select_file.utils.SelectFileLaunchMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Attaching files in a chat: the picker behind the storage permission. */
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

}
