package com.prilebex.skylex_app.base.fragment

import androidx.annotation.LayoutRes
import com.prilebex.navigation.BaseFragmentNavigator
import com.prilebex.skylex_app.base.navigation.CiceroneHolder
import com.prilebex.skylex_app.base.vm.BaseVmState
import org.koin.android.ext.android.inject
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.NavigatorHolder

/** A [BaseFragment] that hosts its own Cicerone navigation in [containerId], under [navigatorKey]. */
abstract class BaseFlowFragment<S : BaseVmState>(@LayoutRes layout: Int) : BaseFragment<S>(layout) {

    private val ciceroneHolder: CiceroneHolder by inject()

    /**
     * Lazy, so one navigator is built per instance, on first resume, when containerId is ready.
     */
    private val navigator: Navigator by lazy { createNavigator() }

    abstract val containerId: Int
    abstract val navigatorKey: String

    open val navigationHolder: NavigatorHolder
        get() = ciceroneHolder.getOrCreateHolder(navigatorKey)

    override fun onResume() {
        super.onResume()
        // Commands sent while paused wait in the holder until the navigator is set again.
        navigationHolder.setNavigator(navigator)
    }

    override fun onPause() {
        navigationHolder.removeNavigator()
        super.onPause()
    }

    override fun onDestroy() {
        // The holder for navigatorKey is kept for a re-created fragment.
        if (FragmentDestroyChecker.isDestroying(this)) {
            ciceroneHolder.remove(navigatorKey)
        }
        super.onDestroy()
    }

    /** Override to supply custom [Navigator]. */
    open fun createNavigator(): Navigator = BaseFragmentNavigator(this, containerId)
}
