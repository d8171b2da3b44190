/*
 * Shows a searchable country list and returns the picked country to the parent fragment manager
 * under REQUEST_SELECT_COUNTRY. The view model's state drives the screen: its filtered list feeds
 * the EasyAdapter through the controller, its toolbar state is rendered into the toolbar, and
 * toolbar events go back to the view model. A tapped row reaches onCountrySelected through the
 * controller, which posts the result and then asks the view model to exit.
 */
package com.prilebex.skylex_app.features.select_country

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilebex.domain.Country
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindAdapter
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.features.select_country.controller.SelectCountryController
import com.prilebex.skylex_app.features.select_country.controller.SelectCountryDividerDecorator
import com.prilebex.skylex_app.features.select_country.toolbar.SelectCountryToolbarEvent
import kotlinx.android.synthetic.main.fragment_select_country.*
import org.koin.android.viewmodel.ext.android.viewModel
import ru.surfstudio.android.easyadapter.EasyAdapter

class SelectCountryFragment : BaseFragment<SelectCountryState>(R.layout.fragment_select_country) {

    private val vm: SelectCountryVm by viewModel()
    private val adapter = EasyAdapter()
    private val controller = SelectCountryController(::onCountrySelected)

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        initRecycler()
        initToolbar()
        bindProperties()

        // The root takes the top system inset as top padding and the list takes the bottom inset
        // as bottom padding, so the last rows are not hidden behind the bottom system bar.
        v_root.doOnApplyWindowInsets { view, insets ->
            view.setPadding(
                view.paddingLeft,
                insets.systemWindowInsetTop,
                view.paddingRight,
                view.paddingBottom
            )
            rv_countries.setPadding(
                rv_countries.paddingLeft,
                rv_countries.paddingTop,
                rv_countries.paddingRight,
                insets.systemWindowInsetBottom
            )
            // Both insets are zeroed here because the padding above already accounts for them.
            insets.updateSystemWindowInsets(top = 0, bottom = 0)
        }

        // A recreated fragment does not ask the view model to load again.
        if (!recreated) {
            vm.onFirstLoad()
        }
    }

    override fun onDestroyView() {
        // The adapter is a field that outlives the view, so it is detached from the RecyclerView
        // here; the insets listener is cleared and the keyboard hidden before the view goes away.
        rv_countries.adapter = null
        v_root.clearInsetsListener()
        hideKeyboard()
        super.onDestroyView()
    }

    private fun bindProperties() {
        // Each new filtered list is turned into rows by the controller, and each toolbar state is
        // passed to toolbar.render.
        bindAdapter(vm.state.filteredCountries, adapter, controller)
        bind(vm.state.toolbarState, toolbar::render)
    }

    private fun initToolbar() {
        toolbar.onToolbarEventAction = ::onToolbarEvent
    }

    private fun initRecycler() {
        rv_countries.run {
            adapter = this@SelectCountryFragment.adapter
            layoutManager = LinearLayoutManager(requireActivity())
            // With no item animator, rows change without animation when the filter result changes.
            itemAnimator = null
            addItemDecoration(SelectCountryDividerDecorator(requireContext()))
        }
    }

    /**
     * bundleOf throws for value types a Bundle cannot hold, so Country has to be Parcelable or
     * Serializable. The result is set before exit so that the listener receives the country.
     */
    private fun onCountrySelected(item: Country) {
        parentFragmentManager.setFragmentResult(
            REQUEST_SELECT_COUNTRY,
            bundleOf(
                ARG_SELECTED_COUNTRY to item,
            )
        )
        vm.exit()
    }

    private fun onToolbarEvent(event: SelectCountryToolbarEvent) = vm.onToolbarEvent(event)

    companion object {
        const val TAG = "SelectCountryFragment"

        const val REQUEST_SELECT_COUNTRY = "request_select_country"
        const val ARG_SELECTED_COUNTRY = "arg_selected_country"
    }
}
