/*
 * Hosts its own screen navigation inside a bottom sheet. The NavigatorHolder is looked up in the
 * injected CiceroneHolder by navigatorKey. It is given this dialog's navigator while the dialog is
 * resumed and loses it on pause. The holder entry is removed only when the fragment is really
 * being destroyed.
 */
package com.prilebex.skylex_app.base.dialog

import androidx.annotation.LayoutRes
import com.prilebex.navigation.BaseFragmentNavigator
import com.prilebex.skylex_app.base.fragment.FragmentDestroyChecker
import com.prilebex.skylex_app.base.navigation.CiceroneHolder
import org.koin.android.ext.android.inject
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.NavigatorHolder

/** A [BaseBottomSheetDialog] that hosts its own Cicerone navigation. */
abstract class BaseFlowBottomSheetDialog(@LayoutRes contentLayoutId: Int) : BaseBottomSheetDialog(contentLayoutId) {

    private val ciceroneHolder: CiceroneHolder by inject()
    /**
     * Built on first access in onResume, so containerId must already be valid by the first resume.
     */
    private val navigator: Navigator by lazy {
        createNavigator()
    }

    abstract val containerId: Int
    abstract val navigatorKey: String

    open val navigationHolder: NavigatorHolder
        get() {
            return ciceroneHolder.getOrCreateHolder(navigatorKey)
        }

    override fun onResume() {
        super.onResume()

        navigationHolder.setNavigator(navigator)
    }

    override fun onPause() {
        navigationHolder.removeNavigator()

        super.onPause()
    }

    override fun onDestroy() {
        // Removal happens only when FragmentDestroyChecker reports this fragment as destroying;
        // otherwise the holder stays registered under navigatorKey.
        if (FragmentDestroyChecker.isDestroying(this)) {
            ciceroneHolder.remove(navigatorKey)
        }

        super.onDestroy()
    }

    /** Override to supply custom [Navigator]. */
    open fun createNavigator(): Navigator =
        BaseFragmentNavigator(this, containerId)
}
