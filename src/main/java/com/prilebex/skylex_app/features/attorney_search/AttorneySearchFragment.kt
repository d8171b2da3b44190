/*
 * Screen where the user types an attorney search query. Each text change goes to AttorneySearchVm,
 * which drives the clear icon's visibility and the search button's enabled state through bound
 * properties. Pressing search hides the keyboard and hands the field's text to the vm, which opens
 * the result screen as a dialog on this fragment's own navigator. A fragment result under
 * REQUEST_GO_SUPPORT is forwarded to the vm to open support. While the keyboard is shown, the
 * bottom system inset is zeroed.
 */
package com.prilebex.skylex_app.features.attorney_search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.core.view.WindowInsetsCompat
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.insets.BottomInsetsType
import com.prilebex.skylex_app.base.insets.InsetsConsumer
import com.prilebex.skylex_app.base.properties.bindEnabled
import com.prilebex.skylex_app.base.properties.bindVisible
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import kotlinx.android.synthetic.main.fragment_attorney_search.*
import org.koin.android.scope.lifecycleScope
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AttorneySearchFragment :
    BaseFlowFragment<AttorneySearchState>(R.layout.fragment_attorney_search),
    InsetsConsumer {

    companion object {
        const val TAG = "AttorneySearchFragment"
        const val ATTORNEY_SEARCH_NAVIGATOR = "attorney_search_navigator"
        const val REQUEST_GO_SUPPORT = "request_go_support"
    }

    // The parent fragment's scope id lets the module resolve the flow connector
    private val vm: AttorneySearchVm by viewModel {
        parametersOf(parentFragment?.lifecycleScope?.id ?: "")
    }

    override val navigatorKey = ATTORNEY_SEARCH_NAVIGATOR

    override val containerId: Int = 0

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        // Subscribes to the support request key, so results under it arrive in onFragmentResult
        // below.
        registerFragmentResult(REQUEST_GO_SUPPORT)
        initListeners()
        bindProperties()
    }

    override fun onShow() {
        vm.onFragmentShown()
    }

    override fun consumeInsets(
        insets: WindowInsetsCompat,
        bottomInsetsType: BottomInsetsType
    ): WindowInsetsCompat {
        // With the keyboard open, the insets passed on have a bottom system inset of 0; other
        // bottom inset types pass through unchanged.
        return if (bottomInsetsType is BottomInsetsType.Keyboard) {
            insets.updateSystemWindowInsets(bottom = 0)
        } else {
            insets
        }
    }

    override fun onFragmentResult(key: String, result: Bundle) {
        when (key) {
            REQUEST_GO_SUPPORT -> vm.onResultGoSupport()
        }
    }

    private fun bindProperties() {
        bindVisible(vm.state.isClearVisible, iv_clear)
        bindEnabled(vm.state.isSearchEnabled, btn_search)
    }

    private fun initListeners() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Null text becomes an empty query, so the vm hides the clear icon and disables
                // search.
                vm.onQueryChanged(s?.toString().orEmpty())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // setText fires afterTextChanged with empty text, so clearing also resets the vm flags
        // through onQueryChanged.
        iv_clear.setOnClickListener { et_search.setText("") }

        btn_search.setOnClickListener {
            it.hideKeyboard()
            // The query is read from the field itself rather than from the vm's stored query.
            et_search.text?.toString()?.let { query -> vm.onSearchClicked(query) }
        }

        // Tapping the background only dismisses the keyboard.
        v_root.setOnClickListener {
            it.hideKeyboard()
        }
    }
}
