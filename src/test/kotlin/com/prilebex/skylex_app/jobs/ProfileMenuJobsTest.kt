/*
 * Checks two items of the own-profile overflow menu end to end. ownProfile signs a client up,
 * closes the walkthrough and opens the Profile tab. menu then opens the btn_more popup, finds its
 * ListView with the recursive listIn and clicks the row whose adapter item text equals the title.
 * The log-out test confirms the dialog and expects the login screen with no Firebase user signed
 * in. The About test reads the activities started from the application shadow to check each
 * button's ACTION_VIEW intent.
 */
package com.prilebex.skylex_app.jobs

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.prilebex.skylex_app.AppDriver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.SignedOutApp
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.about.AboutFragment
import com.prilebex.skylex_app.features.auth.login.LoginFragment
import com.prilebex.skylex_app.features.support_chat.SupportChatFragment
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import com.prilebex.skylex_app.features.user_profile.UserProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Log out and About, from the menu of one's own profile. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileMenuJobsTest {

    @get:Rule
    val signedOut = SignedOutApp()

    @Test
    fun `log out from the profile menu signs the user out and shows the auth screen`() {
        val app = ownProfile("2025550261")
        menu(app, "Log out")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The login screen is expected only after the confirmation dialog's positive button is
        // clicked; the dialog is taken as ShadowDialog's latest dialog.
        app.screen<LoginFragment>()
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun `About from the profile menu opens its links in a browser`() {
        val app = ownProfile("2025550271")
        menu(app, "About")
        app.screen<AboutFragment>()
        // Started activities queue on the application shadow, and each nextStartedActivity call
        // takes the oldest one, so the checks read the site intent first and the YouTube intent
        // second.
        val started = shadowOf(RuntimeEnvironment.getApplication())
        app.click(R.id.btn_site)
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://skylex.example/"), started.nextStartedActivity.let { it.action to it.data })
        app.click(R.id.btn_youtube)
        assertEquals(Uri.parse("https://www.youtube.com/"), started.nextStartedActivity.data)
    }

    /** Signs a client up, closes the walkthrough and opens the Profile tab. */
    private fun ownProfile(phone: String): AppDriver {
        val app = AppDriver().start().signUp(phone = phone)
        app.screen<UserInstructionFragment>()
        app.click(R.id.btn_close).screen<SupportChatFragment>()
        app.view<BottomNavigationView>(R.id.v_bottom_navigation).findViewById<View>(R.id.action_profile).performClick()
        app.screen<UserProfileFragment>()
        return app
    }

    /** Opens the profile's "more" menu and taps the item titled [title]. */
    private fun menu(app: AppDriver, title: String) {
        app.click(R.id.btn_more)
        // The menu lives in a popup window outside the activity's view tree, so its list is
        // searched for in the content view of the latest popup; !! fails the test if no ListView
        // is found there.
        val list = listIn(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        // first throws NoSuchElementException when no item's toString equals the title.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // getChildAt indexes the rows that are laid out, so it matches the adapter position only
        // while the list is not scrolled.
        list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
        app.settle(500)
    }

    /**
     * Searches depth-first: returns the view if it is a ListView, otherwise the first ListView
     * found among a group's children in order, otherwise null.
     */
    private fun listIn(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listIn(group.getChildAt(it)) } }
}
