/*
 * Tests BaseFragment and BaseFlowFragment in a bare FragmentActivity. TextFragment records its
 * lifecycle callbacks in events and binds a StringObservableProperty to its own root view. This
 * lets the first test check three things: values posted from another thread appear after the main
 * looper runs, a value posted while the view is detached reaches only the recreated view, and hide
 * and show produce onHide and onShow. FlowFragment supplies a container and a navigator key, and
 * the second test checks that CiceroneHolder keeps one router for that key while the flow is added
 * and gives out a new one after removal.
 */
package com.prilebex.skylex_app.base

import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.navigation.CiceroneHolder
import com.prilebex.skylex_app.base.properties.StringObservableProperty
import com.prilebex.skylex_app.base.properties.bindText
import com.prilebex.skylex_app.base.vm.BaseVmState
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The framework layout's root is a TextView, which is why afterCreate can cast view directly.
 */
class TextFragment : BaseFragment<BaseVmState>(android.R.layout.simple_list_item_1) {
    val name = StringObservableProperty("first")
    val events = mutableListOf<String>()

    /**
     * Runs again after attach with recreated=true, so the new view is bound again.
     */
    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        events += "created recreated=$recreated"
        bindText(name, view as TextView)
    }

    override fun onShow() { events += "show" }
    override fun onHide() { events += "hide" }
}

class ChildFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = View(requireContext())
}

class ChildScreen : Route() {
    override fun getFragment(): Fragment = ChildFragment()
    override fun getScreenKey(): String = "child"
}

/**
 * Layout id 0 is unused, because onCreateView is overridden to build a FrameLayout that carries
 * containerId, so child routes land in android.R.id.list.
 */
class FlowFragment : BaseFlowFragment<BaseVmState>(0) {
    override val containerId = android.R.id.list
    override val navigatorKey = "test_flow"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
        FrameLayout(requireContext()).apply { id = containerId }
}

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @After
    fun tearDown() = stopKoin()

    private fun add(fragment: Fragment) =
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

    /**
     * Bound text changes only after the queued main-looper work runs, so each check of the view
     * comes after this.
     */
    private fun idle() = shadowOf(getMainLooper()).idle()

    @Test
    fun propertyBindsTextViewWhileTheViewLivesAndTabsGetShowAndHide() {
        val fragment = TextFragment()
        add(fragment)
        idle()
        val text = fragment.requireView() as TextView
        assertEquals("first", text.text.toString())

        // join makes sure the post from the worker thread has happened before idle() runs the
        // posted update.
        thread { fragment.name.post("second") }.join()
        idle()
        assertEquals("second", text.text.toString())

        activity.supportFragmentManager.beginTransaction().hide(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().show(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        // The fragment is detached, so its view is gone; the old TextView must keep "second".
        fragment.name.post("gone")
        idle()
        assertEquals("second", text.text.toString())

        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        idle()
        // The recreated view shows the value posted while the fragment was detached, not the
        // initial "first".
        assertEquals("gone", (fragment.requireView() as TextView).text.toString())
        assertEquals(listOf("created recreated=false", "hide", "show", "created recreated=true"), fragment.events)
    }

    @Test
    fun flowFragmentRunsItsRouterAndDropsItWhenRemoved() {
        val holder = CiceroneHolder()
        // Koin is started before the flow is added, so the fragment can resolve this same holder.
        startKoin { modules(module { single { holder } }) }
        val flow = FlowFragment()
        add(flow)
        val router = holder.getOrCreateRouter("test_flow")

        router.navigateTo(ChildScreen())
        // Commands commit on the flow's child manager, and executing its pending transactions
        // makes the child fragment present.
        flow.childFragmentManager.executePendingTransactions()
        assertEquals(ChildFragment::class, flow.childFragmentManager.findFragmentById(android.R.id.list)!!::class)
        assertSame(router, holder.getOrCreateRouter("test_flow"))

        activity.supportFragmentManager.beginTransaction().remove(flow).commitNow()
        // Removing the flow drops its router, so the same key now yields a new instance.
        assertNotSame(router, holder.getOrCreateRouter("test_flow"))
    }
}
