package com.prilebex.skylex_app.base.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.prilebex.base.utils.EventObserver
import com.prilebex.base.utils.SafeObserver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.loading.LoadingPlaceholder
import com.prilebex.skylex_app.base.utils.ext.setStatusBarColor
import com.prilebex.skylex_app.base.vm.BaseViewEvent
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState

/**
 * A screen built from [layoutId]. Its setup goes in [afterCreate], which runs each time the view is
 * created; recreated is true when the fragment comes back from saved state or from the back stack.
 */
abstract class BaseFragment<S : BaseVmState>(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    open val loadingPlaceholder: LoadingPlaceholder? = null

    @ColorRes
    open val statusBarColor: Int = R.color.status_bar_color

    open fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {}

    open fun render(state: S) {
        renderLoading(state.loading)
    }

    open fun renderLoading(state: LoadingState) {
        loadingPlaceholder?.renderLoading(state)
    }

    /** True when the fragment has handled the back press itself. */
    open fun backPressHandled(): Boolean = false

    open fun onFragmentResult(key: String, result: Bundle) {}

    open fun onNewEvent(event: BaseViewEvent) {}

    /** Called when a hidden fragment is shown again (tabs are switched by hide and show). */
    open fun onShow() {}

    open fun onHide() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments survive view destruction and recreation, so they hold the destroyed-once flag.
        if (arguments == null) {
            arguments = bundleOf()
        }
        setStatusBarColor(statusBarColor)
        afterCreate(savedInstanceState, recreated = isDestroyedOnce(savedInstanceState))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) onHide() else onShow()
    }

    override fun onDestroyView() {
        setDestroyedOnce()
        super.onDestroyView()
    }

    override fun onDestroy() {
        setDestroyedOnce()
        super.onDestroy()
    }

    /**
     * Results come from childFragmentManager, and the listener is tied to this fragment's lifecycle.
     */
    protected fun registerFragmentResult(requestKey: String) {
        childFragmentManager.setFragmentResultListener(requestKey, this, this::onFragmentResult)
    }

    /** State updates reach [onStateUpdate] while the view is started. */
    protected fun subscribeToVmState(vm: BaseVm<S>, onStateUpdate: (S) -> Unit) {
        vm.stateData.observe(viewLifecycleOwner, SafeObserver<S> { onStateUpdate(it) })
    }

    protected fun subscribeToVmEvent(vm: BaseVm<*>, onNewEvent: (BaseViewEvent) -> Unit) {
        vm.eventData.observe(viewLifecycleOwner, EventObserver { onNewEvent(it) })
    }

    private fun setDestroyedOnce() {
        arguments?.putBoolean(ARG_FRAGMENT_DESTROYED_ONCE, true)
    }

    private fun isDestroyedOnce(savedInstanceState: Bundle?): Boolean =
        savedInstanceState != null || arguments?.getBoolean(ARG_FRAGMENT_DESTROYED_ONCE) ?: false

    private companion object {
        const val ARG_FRAGMENT_DESTROYED_ONCE = "arg_fragment_destroyed_once"
    }
}
