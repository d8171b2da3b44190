package com.prilebex.skylex_app

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.prilebex.skylex_app.di.koinModules
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every layout of the app inflates in the app's theme, with the view classes its tags name. */
@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {

    @After
    fun stopDi() = stopKoin()

    @Test
    fun everyAppLayoutInflates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // The attachment views' controllers take their channels from Koin, as SkylexApp starts it.
        startKoin { androidContext(activity.application); modules(koinModules) }
        val inflater = LayoutInflater.from(activity)
        // R.layout also holds the libraries' layouts (aapt links them into the app's R): keep the app's own. The audio
        // message items are left to the chat screens, whose inflater gives their views the screen's scope.
        val own = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.toSet() -
            setOf("item_incoming_audio_message", "item_outcoming_audio_message")
        val layouts = R.layout::class.java.fields.filter { it.name in own }
        assertEquals(own.size, layouts.size)

        val failures = layouts.mapNotNull { field ->
            runCatching { inflater.inflate(field.getInt(null), FrameLayout(activity), true) }
                .exceptionOrNull()?.let { e -> "${field.name}: ${generateSequence(e) { it.cause }.last()}" }
        }
        assertEquals("", failures.joinToString("\n"))
    }
}
