/*
 * Shows a full-screen instruction overlay that highlights a search area and a profile area, one
 * tooltip at a time. The view model is built from a scope name read from the fragment arguments.
 * The fragment observes the view model's renderState and, for each value, moves the highlight
 * point and shows or hides the two tooltip containers. The first load is requested only after the
 * root has been laid out, because the highlight coordinates use the root's width and height.
 * Button taps are only forwarded to the view model.
 */
package com.prilebex.skylex_app.features.tooltip.attorney_instruction

import android.os.Bundle
import android.view.ViewTreeObserver

import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat

import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.insets.BottomInsetsType
import com.prilebex.skylex_app.base.insets.InsetsConsumer
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeVisible

import kotlinx.android.synthetic.main.fragment_attorney_instruction.*

import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AttorneyInstructionFragment :
    BaseFragment<AttorneyInstructionState>(R.layout.fragment_attorney_instruction),
    InsetsConsumer {

    override fun backPressHandled() = true

    private val vm: AttorneyInstructionVm by viewModel {
        // A missing scope argument becomes an empty string before it is passed to the Koin module,
        // not null.
        parametersOf(requireArguments().getString(ARG_SCOPE).orEmpty())
    }

    /**
     * The vertical highlight position is the root height minus both paddings minus 28 dp, read at
     * render time. For example, a height of 2000 px with paddings of 80 and 120, at a density
     * where 28 dp is 84 px, gives 1716 px.
     */
    private val centerDrawPoint get() = with(v_root) { height - paddingBottom - paddingTop - 28.dpToPx }

    companion object {
        const val TAG = "AttorneyInstructionFragment"

        private const val ARG_SCOPE = "arg_scope"

        fun getInstance(scope: String) = AttorneyInstructionFragment().apply {
            arguments = bundleOf(ARG_SCOPE to scope)
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        bindProperties()
        initListeners()
        // Wait for the first layout pass so the root size is known before drawing the tooltip holes
        val root = v_root
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so that onFirstLoad runs once, not on every later
                // layout pass.
                root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                vm.onFirstLoad()
            }
        })
    }

    private fun bindProperties() {
        bind(vm.state.renderState) {
            renderInstructionState(it)
        }
    }

    private fun renderInstructionState(state: AttorneyInstructionRenderState) {
        when (state) {
            is AttorneyInstructionRenderState.ShowSearchTooltip -> {
                // The search highlight sits at 37% of the root width, so a 1080 px wide root gives
                // 399.6 px.
                v_holes.setDrawPoint(v_root.width * 0.37f, centerDrawPoint)

                cl_search.makeVisible()
                cl_profile.makeGone()
            }
            is AttorneyInstructionRenderState.ShowProfileTooltip -> {
                // The profile highlight sits at 87% of the root width, so a 1080 px wide root
                // gives 939.6 px.
                v_holes.setDrawPoint(v_root.width * 0.87f, centerDrawPoint)

                cl_search.makeGone()
                cl_profile.makeVisible()
            }
            else -> {
                cl_search.makeGone()
                cl_profile.makeGone()
            }
        }
    }

    private fun initListeners() {
        btn_close.setOnClickListener {
            vm.onClose()
        }

        btn_search_next.setOnClickListener {
            vm.setSearchTooltipShown()
        }

        btn_profile_next.setOnClickListener {
            vm.setProfileTooltipShown()
        }
    }

    override fun consumeInsets(insets: WindowInsetsCompat, bottomInsetsType: BottomInsetsType): WindowInsetsCompat {
        // Only the top and bottom padding take the system insets, which also changes
        // centerDrawPoint; the insets are returned as they came in.
        v_root.setPadding(
            v_root.paddingLeft,
            insets.systemWindowInsetTop,
            v_root.paddingRight,
            insets.systemWindowInsetBottom
        )
        return insets
    }

}
