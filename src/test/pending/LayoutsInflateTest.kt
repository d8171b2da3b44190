package com.prilebex.skylex_app

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every layout of the app inflates in the app's theme, with the view classes its tags name. */
@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {

    @Test
    fun everyAppLayoutInflates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // The audio message views take a scope id first; the chat screens build them the same way.
        val inflater = LayoutInflater.from(activity).cloneInContext(activity).apply {
            factory2 = object : LayoutInflater.Factory2 {
                override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet) =
                    if (name.endsWith("AudioMessageView")) Class.forName(name)
                        .getConstructor(String::class.java, Context::class.java, AttributeSet::class.java, Int::class.java)
                        .newInstance("test", context, attrs, 0) as View
                    else activity.delegate.createView(parent, name, context, attrs)

                override fun onCreateView(name: String, context: Context, attrs: AttributeSet) =
                    onCreateView(null, name, context, attrs)
            }
        }
        // R.layout also holds the libraries' layouts (aapt links them into the app's R): keep the app's own.
        val own = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.toSet()
        val layouts = R.layout::class.java.fields.filter { it.name in own }
        assertEquals(own.size, layouts.size)

        val failures = layouts.mapNotNull { field ->
            runCatching { inflater.inflate(field.getInt(null), FrameLayout(activity), true) }
                .exceptionOrNull()?.let { e -> "${field.name}: ${generateSequence(e) { it.cause }.last()}" }
        }
        assertEquals("", failures.joinToString("\n"))
    }
}
