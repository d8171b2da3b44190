/*
 * Shows a choice between attorney and not attorney, and passes each tap to AttorneyVm, which owns
 * the selection. The bound isAttorney property decides which UserRoleView is selected, so the
 * screen keeps no copy of the choice. Every step in afterCreate calls requireView(), so it depends
 * on the view already existing.
 */
package com.prilebex.skylex_app.features.auth.attorney

import android.os.Bundle
import com.google.android.material.button.MaterialButton
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.view.UserRoleView
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.ext.getScope

class AttorneyFragment : BaseFragment<AttorneyState>(R.layout.fragment_is_attorney) {

    companion object {
        const val TAG = "AttorneyFragment"
    }

    /**
     * The parent fragment's Koin scope id is passed so the module can fetch the AuthFlowWizard
     * from that scope; with no parent an empty id is passed.
     */
    private val vm: AttorneyVm by viewModel { parametersOf(parentFragment?.getScope()?.id ?: "") }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        bindProperties()
        initListeners()
        // Only a fresh start loads the stored profile, so after recreation the retained view
        // model's current selection is not overwritten.
        if (!recreated) {
            vm.onFirstLoad()
        }
    }

    private fun bindProperties() {
        bind(vm.state.isAttorney, ::renderAttorney)
    }

    /**
     * The two views are always set to opposite values, so exactly one role shows as selected.
     */
    private fun renderAttorney(isAttorney: Boolean) {
        requireView().findViewById<UserRoleView>(R.id.urv_not_attorney).isSelected = !isAttorney
        requireView().findViewById<UserRoleView>(R.id.urv_attorney).isSelected = isAttorney
    }

    private fun initListeners() {
        requireView().findViewById<UserRoleView>(R.id.urv_attorney).setOnClickListener {
            vm.onAttorneySelected()
        }

        requireView().findViewById<UserRoleView>(R.id.urv_not_attorney).setOnClickListener {
            vm.onNotAttorneySelected()
        }

        requireView().findViewById<MaterialButton>(R.id.btn_next).setOnClickListener {
            vm.onNextClicked()
        }
    }
}
