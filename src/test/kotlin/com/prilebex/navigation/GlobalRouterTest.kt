/*
 * Checks that Cicerone router commands reach a BaseNavigator and turn into fragment transactions
 * on a Robolectric FragmentActivity. KeyScreen gives each route a key chosen by the caller, and
 * the assertions expect that key back as the back-stack entry names and as the tag of the fragment
 * in android.R.id.content. The navigator must be set on the holder before the first command is
 * sent.
 */
package com.prilebex.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.terrakok.cicerone.Cicerone

class ViewFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        View(requireContext())
}

class KeyScreen(private val key: String) : Route() {
    override fun getFragment(): Fragment = ViewFragment()
    override fun getScreenKey(): String = key
}

@RunWith(RobolectricTestRunner::class)
class GlobalRouterTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val fragments = activity.supportFragmentManager
    private val cicerone = Cicerone.create(GlobalRouter())
    private val router = cicerone.router

    /**
     * Runs pending transactions first, because router commands may leave commits queued that would
     * otherwise be missing from the count.
     */
    private fun stack(): List<String?> {
        fragments.executePendingTransactions()
        return (0 until fragments.backStackEntryCount).map { fragments.getBackStackEntryAt(it).name }
    }

    /**
     * stack() is called only so that pending transactions run; its list is thrown away.
     */
    private fun top() = stack().let { fragments.findFragmentById(android.R.id.content)?.tag }

    @Test
    fun commandsDriveFragments() {
        cicerone.navigatorHolder.setNavigator(BaseNavigator(activity, android.R.id.content))
        router.navigateTo(KeyScreen("a"))
        router.navigateTo(KeyScreen("b").withDefaultAnim())
        assertEquals(listOf("a", "b"), stack())
        assertEquals("b", top())

        router.addScreen(KeyScreen("c"))
        router.backTo(KeyScreen("a"))
        assertEquals(listOf("a"), stack())
        router.back()
        assertEquals(emptyList<String>(), stack())

        // The root screen is expected to stay off the back stack. "missing" has no entry, so the
        // stack is expected to hold only d, and exit then goes back to the root fragment.
        router.newRootScreen(KeyScreen("root"))
        router.backAndForward(KeyScreen("missing"), KeyScreen("d"))
        assertEquals(listOf("d"), stack())
        router.exit()
        assertEquals("root", top())
    }
}
