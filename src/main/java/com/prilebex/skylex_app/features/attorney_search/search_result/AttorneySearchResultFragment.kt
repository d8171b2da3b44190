/*
 * Shows the people found for a search query in a full-screen bottom sheet. The view model is
 * created through Koin from the query stored in the arguments. onViewCreated first sets up the
 * views and then binds the state properties, so every state change updates the loader, the
 * visibility of the list, empty and error views, and the list items. Item and chat clicks go to
 * the view model. The support button sends a fragment result to the parent and closes the sheet.
 */
package com.prilebex.skylex_app.features.attorney_search.search_result

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilebex.domain.user.AttorneySearchResultInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.dialog.FullScreenBottomSheetDialog
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.properties.bindVisible
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.attorney_search.search_result.controller.AttorneySearchController
import com.prilebex.skylex_app.features.attorney_search.search_result.controller.SearchResultDividerDecorator
import com.prilebex.skylex_app.features.attorney_search.search_result.controller.SupportTextController
import kotlinx.android.synthetic.main.fragment_attorney_search_result.*
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.surfstudio.android.easyadapter.EasyAdapter
import ru.surfstudio.android.easyadapter.ItemList

class AttorneySearchResultFragment : FullScreenBottomSheetDialog(R.layout.fragment_attorney_search_result)
{
    /**
     * A missing query argument becomes an empty string, which is passed as the Koin parameter to
     * the module's factory; the view model is first resolved when onViewCreated runs.
     */
    private val vm: AttorneySearchResultVm by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(parameters = {
            parametersOf(arguments?.getString(ARG_QUERY) ?: "")
        })
    }

    private val adapter: EasyAdapter = EasyAdapter()

    /**
     * The method references let the row controller call back into this fragment, which hands each
     * click to the view model.
     */
    private val controller = AttorneySearchController(::onItemClicked, ::onChatClicked)

    private val footerController = SupportTextController()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        initRecycler()
        initListeners()
        bindProperties()
        // A load starts only on a fresh creation; after recreation no request is made and the
        // views show whatever the bound state already holds.
        if (savedInstanceState == null) {
            vm.onFirstLoad()
        }
    }

    override fun onDestroyView() {
        // The adapter is a field and outlives the view, so detaching it here keeps the old
        // recycler from being held after the view is destroyed.
        recycler.adapter = null
        // Removes the listener registered in initListeners before the view goes away.
        v_root.clearInsetsListener()
        super.onDestroyView()
    }

    private fun initListeners() {
        btn_retry.setOnClickListener { vm.onFirstLoad() }

        btn_support.setOnClickListener {
            openSupport()
        }

        // The list consumes the bottom inset as padding so its last items stay above the navigation bar
        v_root.doOnApplyWindowInsets { _, insets ->
            recycler.updatePadding(bottom = insets.systemWindowInsetBottom)
            // Zeroing the bottom inset in the returned insets stops views further down from
            // applying it a second time.
            insets.updateSystemWindowInsets(bottom = 0)
        }
    }

    private fun bindProperties() {
        with(vm.state) {
            bindLoader(loadingState, v_loader)
            bindVisible(isRecyclerVisible, recycler)
            bindVisible(isEmptyViewVisible, ll_empty)
            bindVisible(isErrorViewVisible, cl_retry)
            bind(usersList) {
                // Each emission replaces the whole list: one row per user, followed by exactly one
                // footer row built from the string resource, so an empty result still yields a
                // single footer item.
                adapter.setItems(ItemList.create().addAll(it, controller).add(getString(R.string.search_result_more), footerController))
            }
        }
    }

    private fun initRecycler() {
        adapter.isFirstInvisibleItemEnabled = false

        recycler.layoutManager = LinearLayoutManager(requireContext())
        // Without an animator, replacing the whole list does not run change animations on every
        // row.
        recycler.itemAnimator = null
        recycler.adapter = adapter
        recycler.addItemDecoration(SearchResultDividerDecorator(requireContext()))
    }

    private fun initToolbar() {
        val holder = ToolbarHolder.FragmentHolder(this)
        val config = ToolbarConfig(holder)
        config.apply {
            elevate()
            setOnClickNavigationListener {
                dismiss()
            }
        }
        SkylexToolbar(config).apply()
    }

    private fun onItemClicked(info: AttorneySearchResultInfo) {
        vm.showUserProfile(info)
    }

    private fun onChatClicked(user: UserInfo) {
        vm.onOpenChatClicked(user)
    }

    private fun openSupport() {
        // Posts an empty result under this key to the parent fragment manager, then closes the
        // sheet; only a listener registered for that key receives it.
        parentFragmentManager.setFragmentResult("request_go_support", Bundle.EMPTY)
        dismiss()
    }

    companion object {
        private const val ARG_QUERY = "arg_query"
        const val TAG = "AttorneySearchResultFragment"

        /**
         * Keeping the query in the arguments lets it survive recreation, and the lazy view model
         * reads it back from there.
         */
        fun getInstance(query: String) = AttorneySearchResultFragment().apply {
            arguments = bundleOf(ARG_QUERY to query)
        }
    }
}
