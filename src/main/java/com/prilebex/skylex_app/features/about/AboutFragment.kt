/*
 * Shows the about screen: the app version with the current year, two buttons that open web links,
 * a toolbar whose back arrow exits, and padding taken from window insets. The version text is
 * bound to the view model state before onFirstLoad is called. Every click and the exit are passed
 * to the view model rather than handled here.
 */
package com.prilebex.skylex_app.features.about

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder

import java.util.Calendar

import org.koin.android.viewmodel.ext.android.viewModel

class AboutFragment : BaseFragment<AboutState>(R.layout.fragment_about) {

    private val vm: AboutVm by viewModel()

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        // Each new version value rewrites the text, with the year read from the device clock at
        // that moment.
        bind(vm.state.appVersionName) { version: String ->
            requireView().findViewById<TextView>(R.id.tv_version).text =
                    getString(R.string.about_version, version, Calendar.getInstance()[Calendar.YEAR])
        }
        vm.onFirstLoad()
        initListeners()
        initToolbar()
        initInsetsListener()
    }

    private fun initInsetsListener() {
        val view = requireView().findViewById<LinearLayout>(R.id.v_root)
        // The root takes the top and bottom system insets as padding and keeps its own left and
        // right padding. It then passes on insets with those two sides set to zero, so no child
        // adds them again.
        view.doOnApplyWindowInsets { v, insets ->
            v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, insets.systemWindowInsetBottom)
            // top and bottom insets are consumed by the padding
            insets.updateSystemWindowInsets(top = 0, bottom = 0)
        }
    }

    private fun initListeners() {
        requireView().findViewById<MaterialButton>(R.id.btn_youtube).setOnClickListener {
            val link = getString(R.string.about_youtube_link)
            vm.openWebLink(link)
        }
        requireView().findViewById<MaterialButton>(R.id.btn_site).setOnClickListener {
            val link = getString(R.string.about_site_link)
            vm.openWebLink(link)
        }
    }

    private fun initToolbar() {
        val config = ToolbarConfig(ToolbarHolder.FragmentHolder(this)).apply {
            backButtonResourceId = R.drawable.ic_arrow_back
            elevate()
            onClickNavigationListener = {
                vm.exit()
            }
        }

        SkylexToolbar(config).apply()
    }

    companion object {
        /**
         * AboutScreen uses this as its screen key.
         */
        const val TAG = "AboutFragment"
        fun getInstance() = AboutFragment()
    }
}
