/*
 * Builds a launch intent from system properties, starts MainActivity under Robolectric and reports
 * where the app lands. The polling loop keeps advancing the main looper until 20 passes have found
 * a fragment other than the splash on top, or 20 s have passed. topFragment descends into child
 * fragment managers, and collectTexts gathers the texts of TextViews that are shown and on screen.
 * The test prints the fragment, its parents and its texts, and renders the decor view into
 * target/screen.png. It asserts the onboarding screen only for the launcher start.
 */
package com.prilebex.skylex_app.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.prilebex.skylex_app.SkylexApp
import com.prilebex.skylex_app.features.auth.onboarding.OnboardingFragment
import com.prilebex.skylex_app.features.main.MainActivity
import com.prilebex.skylex_app.features.splash.SplashFragment
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android does: SkylexApp from the manifest, MainActivity with the launcher intent (or the one
 * given by -Dstart.action, -Dstart.data, -Dstart.type, -Dstart.extras=k=v,...), the main looper running; prints the
 * screen that shows and writes target/screen.png. See the README.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SkylexApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun `the app starts on the screen after the splash`() {
        // An unset or empty start.action means the launcher start, and only that start gets the
        // final assertion.
        val action = System.getProperty("start.action").orEmpty()
        val intent = if (action.isEmpty()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(action).apply {
                val data = System.getProperty("start.data")?.takeIf { it.isNotEmpty() }?.let(Uri::parse)
                // setDataAndType is used because setData and setType each clear the other; empty
                // properties become null.
                setDataAndType(data, System.getProperty("start.type")?.takeIf { it.isNotEmpty() })
            }
        }
        // Entries without = are skipped, and split with limit 2 keeps any later = in the value, so
        // a=b=c gives key a and value b=c. EXTRA_STREAM is put as a Uri; every other extra is put
        // as a string.
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            if (key == Intent.EXTRA_STREAM) intent.putExtra(key, Uri.parse(value)) else intent.putExtra(key, value)
        }
        println("== start: $intent ${intent.extras?.let { e -> e.keySet().associateWith { e.get(it) } } ?: ""}")

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The splash waits on a background dispatcher in real time, then posts to the main looper.
        var settled = 0
        val until = System.currentTimeMillis() + 20_000
        // settled counts passes in total, not in a row, so a brief return of the splash does not
        // reset it.
        while (settled < 20 && System.currentTimeMillis() < until) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            if (topFragment(activity.supportFragmentManager) !is SplashFragment) settled++
        }

        val top = topFragment(activity.supportFragmentManager)
        val texts = mutableListOf<String>()
        top?.view?.let { collectTexts(it, texts) }
        println("== screen: ${top?.javaClass?.name}" + generateSequence(top?.parentFragment) { it.parentFragment }
            .joinToString("") { " in ${it.javaClass.simpleName}" })
        texts.forEach { println("==   \"$it\"") }

        val decor = activity.window.decorView
        // maxOf(..., 1) keeps both sizes at least 1, since createBitmap throws on a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== png: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")

        // A new user (not signed in, onboarding not passed) comes to onboarding.
        if (action.isEmpty()) assertEquals(OnboardingFragment::class.java, top?.javaClass)
    }

    /**
     * Takes the last visible fragment and recurses into its children, so the deepest visible
     * fragment wins; it returns null when no fragment is visible.
     */
    private fun topFragment(manager: FragmentManager): Fragment? =
        manager.fragments.lastOrNull { it.isVisible }?.let { topFragment(it.childFragmentManager) ?: it }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // A view that is hidden, by itself or through a parent, or that has no part on screen is
        // skipped along with its whole subtree.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
