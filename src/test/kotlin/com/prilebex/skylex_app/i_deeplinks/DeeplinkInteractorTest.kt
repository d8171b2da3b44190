package com.prilebex.skylex_app.i_deeplinks

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import com.google.firebase.FirebaseApp
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.prilebex.base.utils.DefaultDispatchersProvider
import com.prilebex.base.utils.RequestResult
import com.prilebex.database.deeplinks.DeepLinkMemoryStorage
import com.prilebex.domain.deeplinks.DeepLinkType
import com.prilebex.skylex_app.i_deeplinks.creator.FirebaseLinkCreator
import com.prilebex.skylex_app.i_deeplinks.data.IosDeepLinkParams
import com.prilebex.skylex_app.i_deeplinks.parser.FirebaseLinkParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeeplinkInteractorTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Runs [block] on the main thread; Firebase answers there once the looper runs. */
    private fun <T> run(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.Unconfined) { block() }
        shadowOf(getMainLooper()).idle()
        return result.getCompleted()
    }

    @Test
    fun sharedProfileLinkOpensThatProfile() {
        FirebaseApp.initializeApp(app)
        val links = FirebaseDynamicLinks.getInstance()
        val interactor = DeeplinkInteractor(
            app,
            FirebaseLinkCreator(links, IosDeepLinkParams("com.example.app", "1", "4.20"), "https://links.example/"),
            FirebaseLinkParser(links),
            DefaultDispatchersProvider(),
            DeepLinkMemoryStorage()
        )

        assertEquals(RequestResult.Success(true), run { interactor.shareUserProfile(android.R.string.ok, android.R.string.copy, "user42") })
        val chooser = shadowOf(app).nextStartedActivity
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val link = Uri.parse(shared.substringAfterLast("\n"))

        assertEquals(RequestResult.Success(DeepLinkType.UserProfileLink("user42")), run { interactor.parseDeepLink(link) })
        assertEquals(RequestResult.Success(DeepLinkType.None), run { interactor.parseDeepLink(Uri.parse("https://other.example/x")) })
    }
}
