/*
 * Shows an overlay of instruction tooltips, and which panel is visible follows the view model's
 * render state. getInstance stores a Koin scope name, which the lazily built view model receives.
 * After the root's first layout, the support panel padding is set and vm.onFirstLoad starts the
 * sequence. Each render state then places a highlight in v_holes using measured root sizes and
 * padding driven by insets. The next buttons report progress back to the view model.
 */
package com.prilebex.skylex_app.features.tooltip.user_instruction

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
import kotlinx.android.synthetic.main.fragment_user_instruction.*
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class UserInstructionFragment : BaseFragment<UserInstructionState>(R.layout.fragment_user_instruction), InsetsConsumer {

    /**
     * Built on first access from the main thread. The scope name comes from the arguments written
     * by getInstance and picks the Koin scope used by the module's factory.
     */
    private val vm: UserInstructionVm by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<UserInstructionVm> { parametersOf(requireArguments().getString(ARG_SCOPE).orEmpty()) }
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        bindProperties()
        initListeners()
        // Positions the support tooltip once the root has its final size
        with(v_root) {
            val view = this
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener first makes this body run once, even though later
                    // layout passes would fire it again.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Right padding example: a 1000 px wide root gives 670 px minus the default
                    // radius of v_holes.
                    ll_support.setPadding(ll_search.paddingLeft,
                            0,
                            (this@with.width * SEARCH_TOOLTIP_MARGIN_RATIO - v_holes.defaultRadius).toInt(),
                            ll_search.paddingBottom)
                    // Started here, after layout, so the render states below read a measured
                    // v_root width and height.
                    vm.onFirstLoad()
                }
            })
        }
    }

    private fun bindProperties() {
        // Every value emitted by renderState is passed to renderInstructionState.
        bind(vm.state.renderState, ::renderInstructionState)
    }

    private fun renderInstructionState(renderState: UserInstructionRenderState) {
        when (renderState) {
            is UserInstructionRenderState.ShowSupportTooltip -> {
                // The highlight sits at 16% of the root width, at the vertical position given by
                // centerDrawPoint.
                v_holes.setDrawPoint(v_root.width * 0.16f, centerDrawPoint)
                ll_search.makeGone()
                ll_book_consultation.makeGone()
                ll_support.makeVisible()
            }
            is UserInstructionRenderState.ShowBookConsultationTooltip -> {
                // The highlight is centred horizontally, 80 dp below the top padding, as wide as
                // the content area minus 24 dp and 42 dp tall.
                v_holes.setDrawPoint(v_root.width * 0.5f,
                        centerDrawPointForBookConsultation,
                        v_root.width - v_root.paddingStart - v_root.paddingEnd - 24.dpToPx.toFloat(), bookConsultationShowingHeight)
                ll_search.makeGone()
                ll_support.makeGone()
                ll_book_consultation.makeVisible()
            }
            else -> {
                ll_search.makeGone()
                ll_support.makeGone()
                ll_book_consultation.makeGone()
            }
        }
    }

    /**
     * Example: a 2000 px root with 100 px top padding, 50 px bottom padding and 28 dp equal to 84
     * px gives 1766 px.
     */
    private val centerDrawPoint: Float
        get() = v_root.height.toFloat() -
            v_root.paddingBottom -
            v_root.paddingTop -
            28.dpToPx.toFloat()

    private val bookConsultationShowingHeight = 42.dpToPx.toFloat()

    private val centerDrawPointForBookConsultation: Float
        get() = v_root.paddingTop.toFloat() + 80.dpToPx

    private fun initListeners() {
        btn_close.setOnClickListener {
            vm.onClose()
        }

        btn_search_next.setOnClickListener {
            vm.setSearchTooltipShown()
        }

        btn_support_next.setOnClickListener {
            vm.setSearchTooltipShown()
        }

        btn_book_consultation_next.setOnClickListener {
            vm.setBookConsultationTooltipShown()
        }
    }

    /**
     * Returning true consumes the back press, so the overlay is dismissed through btn_close
     * instead.
     */
    override fun backPressHandled(): Boolean {
        return true
    }

    /**
     * System insets become the top and bottom padding, which the draw-point getters subtract. The
     * insets are returned unchanged for other consumers.
     */
    override fun consumeInsets(insets: WindowInsetsCompat, bottomInsetsType: BottomInsetsType): WindowInsetsCompat {
        v_root.setPadding(
            v_root.paddingLeft,
            insets.systemWindowInsetTop,
            v_root.paddingRight,
            insets.systemWindowInsetBottom
        )

        return insets
    }

    companion object {
        private const val ARG_SCOPE = "arg_scope"
        private const val SEARCH_TOOLTIP_MARGIN_RATIO = 0.67f

        const val TAG = "UserInstructionFragment"

        fun getInstance(scope: String): UserInstructionFragment {
            return UserInstructionFragment().apply {
                arguments = bundleOf(ARG_SCOPE to scope)
            }
        }
    }
}
