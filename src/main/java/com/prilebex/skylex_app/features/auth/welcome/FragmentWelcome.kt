/*
 * Welcome screen fragment. On creation it mirrors the view model's loading state into the parent
 * fragment's loading placeholder, sets a white status bar, and wires the welcome button to start
 * the main flow.
 */
package com.prilebex.skylex_app.features.auth.welcome

import android.os.Bundle
import com.google.android.material.button.MaterialButton
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.setStatusBarColor
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.ext.getScope

class FragmentWelcome : BaseFragment<WelcomeState>(R.layout.fragment_welcome) {

    companion object {
        const val TAG = "FragmentWelcome"
    }

    private val vm: WelcomeVm by viewModel {
        val scope = parentFragment?.getScope()
        // Passes the parent fragment's Koin scope id to welcomeModule, which looks up
        // AuthFlowWizard in that scope.
        parametersOf(scope?.id ?: "")
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        bind(vm.state.loadingState) { (parentFragment as? BaseFragment<*>)?.loadingPlaceholder?.renderLoading(it) }
        setStatusBarColor(R.color.white)
        initializeClickListener()
    }

    fun initializeClickListener() {
        // Throws if this is called before the fragment's view exists.
        view!!.findViewById<MaterialButton>(R.id.btn_welcome).setOnClickListener {
            vm.startMainFlow()
        }
    }
}
