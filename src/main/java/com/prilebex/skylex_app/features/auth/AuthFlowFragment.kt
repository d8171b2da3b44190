/*
 * Hosts the authentication flow in a child container that uses its own navigator key. The launch
 * mode travels in the fragment arguments and is passed to AuthVm together with the Koin scope id.
 * The view model saves and restores its state through the fragment's bundle, and it opens the
 * first screen only on a fresh creation. Back presses step through the child screens before the
 * base handling runs.
 */
package com.prilebex.skylex_app.features.auth

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.core.view.updatePadding
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.loading.LoadingPlaceholder
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.features.auth.wizard.AuthLaunchMode
import kotlinx.android.synthetic.main.fragment_flow_auth.*
import org.koin.android.scope.currentScope
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AuthFlowFragment : BaseFlowFragment<AuthState>(layout = R.layout.fragment_flow_auth) {

    companion object {
        const val TAG = "AuthFlowFragment"

        private const val ARG_LAUNCH_MODE = "launch_mode"

        const val AUTH_FLOW_NAVIGATOR = "auth_flow_navigator"

        /**
         * The mode is stored as a Parcelable argument and read back in the vm delegate.
         */
        fun getInstance(mode: AuthLaunchMode) = AuthFlowFragment().apply {
            arguments = bundleOf(ARG_LAUNCH_MODE to mode)
        }
    }

    /**
     * If the argument is missing or is not an AuthLaunchMode, the view model receives
     * AuthLaunchMode.Initial instead.
     */
    private val vm: AuthVm by viewModel {
        parametersOf(
            currentScope.id,
            requireArguments().getParcelable<Parcelable>(ARG_LAUNCH_MODE) as? AuthLaunchMode
                ?: AuthLaunchMode.Initial
        )
    }

    override val containerId: Int = R.id.f_auth_content
    override val navigatorKey: String = AUTH_FLOW_NAVIGATOR
    override val loadingPlaceholder: LoadingPlaceholder get() = v_loader

    override fun afterCreate(savedInstanceState: Bundle?, isAfterOrientationChange: Boolean) {
        // State is restored before the first screen is chosen. After an orientation change, the
        // already restored navigation is kept rather than reopened.
        vm.onRestoreState(savedInstanceState)
        if (!isAfterOrientationChange) vm.openInitialScreen()

        // Tapping an empty area of the root dismisses the keyboard.
        v_root.setOnClickListener { hideKeyboard(it) }
        // Apply the top system inset as padding and consume it
        v_root.doOnApplyWindowInsets { view, insets ->
            view.updatePadding(top = insets.systemWindowInsetTop)
            insets.updateSystemWindowInsets(top = 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view model writes its state into the same bundle after the base fragment has saved
        // its own.
        vm.onSaveState(outState)
    }

    /**
     * While the child back stack has entries, the view model renders the previous screen and the
     * back press counts as consumed. Otherwise the base class decides.
     */
    override fun backPressHandled(): Boolean =
        if (childFragmentManager.backStackEntryCount > 0) {
            vm.renderPreviousScreen()
            true
        } else super.backPressHandled()
}
