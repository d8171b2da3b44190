/*
 * Shows the splash layout with a white status bar and asks SplashVm to choose the first screen.
 */
package com.prilebex.skylex_app.features.splash

import android.os.Bundle
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.utils.ext.setStatusBarColor
import org.koin.android.viewmodel.ext.android.viewModel

class SplashFragment : BaseFragment<SplashState>(R.layout.fragment_splash) {

    private val vm: SplashVm by viewModel()

    companion object {
        const val TAG = "SplashFragment"
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        setStatusBarColor(R.color.white)
        // Skipping this on recreation keeps a restored fragment from starting a second delayed
        // navigation.
        if (!recreated) {
            vm.openInitialScreen()
        }
    }

}
