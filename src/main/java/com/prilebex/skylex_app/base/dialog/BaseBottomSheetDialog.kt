package com.prilebex.skylex_app.base.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf

/** A [FullScreenBottomSheetDialog] that tracks whether it was destroyed once and calls [afterCreate] after the first layout. */
abstract class BaseBottomSheetDialog(
    @LayoutRes contentLayoutId: Int
) : FullScreenBottomSheetDialog(contentLayoutId) {

    open fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {}

    open fun onFragmentResult(key: String, result: Bundle) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments survive view destruction and recreation, so they hold the destroyed-once flag.
        // Without a bundle, setDestroyedOnce would have nowhere to write.
        if (arguments == null) {
            arguments = bundleOf()
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Reason we need to deregister `this` in order to prevent the callback from being called again
                    // each time we alter `view` contents (e.g. add TextWatcher with text insertion etc.)
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // recreated is true if state was restored or this fragment has already been
                    // through onDestroyView or onDestroy.
                    afterCreate(savedInstanceState, recreated = isDestroyedOnce(savedInstanceState))
                }
            }
        )
    }

    override fun onDestroyView() {
        // The flag is written before super so it is already in arguments when the view is torn
        // down.
        setDestroyedOnce()
        super.onDestroyView()
    }

    override fun onDestroy() {
        setDestroyedOnce()
        super.onDestroy()
    }

    /**
     * Results come from childFragmentManager, and the listener is tied to this dialog's lifecycle.
     */
    protected fun registerFragmentResult(requestKey: String) {
        childFragmentManager.setFragmentResultListener(
            requestKey,
            this,
            this::onFragmentResult
        )
    }

    private fun setDestroyedOnce() {
        arguments?.putBoolean(ARG_FRAGMENT_DESTROYED_ONCE, true)
    }

    internal fun isDestroyedOnce(savedInstanceState: Bundle?): Boolean {
        // Any restored state counts as a recreation, whatever the flag says.
        return if (savedInstanceState != null) true
        else {
            arguments?.getBoolean(ARG_FRAGMENT_DESTROYED_ONCE) ?: false
        }
    }

    private companion object {
        const val ARG_FRAGMENT_DESTROYED_ONCE = "arg_fragment_destroyed_once"
    }
}
