/*
 * Adds Cicerone navigation to BaseActivity. The navigator is attached to the injected
 * NavigatorHolder after fragments resume and detached on pause, so navigation commands reach it
 * only in that window.
 */
package com.prilebex.skylex_app.base.activity

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.prilebex.navigation.BaseNavigator
import org.koin.android.ext.android.inject
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.NavigatorHolder

abstract class BaseFlowActivity constructor(
    @LayoutRes layoutId: Int,
) : BaseActivity(layoutId) {

    private val navigationHolder: NavigatorHolder by inject()
    /**
     * Lazy, so containerId is read only after the subclass is fully constructed.
     */
    private val navigator: Navigator by lazy { createNavigator() }

    /**
     * Subclasses give the container view id that BaseNavigator receives.
     */
    @get:IdRes
    abstract val containerId: Int

    override fun onResumeFragments() {
        super.onResumeFragments()
        navigationHolder.setNavigator(navigator)
    }

    override fun onPause() {
        // The navigator is detached before super.onPause, so no command runs against a pausing
        // activity.
        navigationHolder.removeNavigator()
        super.onPause()
    }

    /**
     * Runs once, through the lazy navigator, and can be overridden to supply a different
     * navigator.
     */
    open fun createNavigator(): Navigator = BaseNavigator(this, containerId)
}
