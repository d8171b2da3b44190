/*
 * Shows a bottom sheet dialog that opens fully expanded at a computed height and pads its
 * container for the system bars. onCreateDialog installs a show listener that sets window flags,
 * calls onDialogShowed and attaches inset listeners. onViewCreated waits for the first layout,
 * then computes the height through FullScreenDialogHeightHolder and applies it to the content
 * view. The height is saved into the state bundle, and onDestroyView detaches both inset
 * listeners.
 */
package com.prilebex.skylex_app.base.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets

open class FullScreenBottomSheetDialog(@LayoutRes private val layoutId: Int) :
    BottomSheetDialogFragment() {

    /**
     * Holds the computed height used by the layout pass, the show listener and
     * onSaveInstanceState.
     */
    internal val dialogHeightHelper = FullScreenDialogHeightHolder()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(layoutId, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast requires the superclass to return a BottomSheetDialog; onDialogShowed relies on
        // its behavior property.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        makeDialogExpandedFullscreen(dialog)

        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        dialogHeightHelper.saveDialogHeight(outState)
    }

    override fun onDestroyView() {
        val container = findRootView()
        val bottomSheet = findSheetView()
        container?.clearInsetsListener()
        bottomSheet?.clearInsetsListener()

        super.onDestroyView()
    }

    /**
     * Called when [dialog] is shown; [height] is the calculated dialog height.
     */
    @CallSuper
    open fun onDialogShowed(dialog: BottomSheetDialog, height: Int) =
        dialog.behavior.run {
            // Reads the helper's height instead of the height argument; the show listener passes
            // the same value anyway.
            peekHeight = dialogHeightHelper.desiredHeight
            state = BottomSheetBehavior.STATE_EXPANDED
        }

    internal fun setDialogViewHeightAndLayoutParams() {
        val oldViewLayoutParams = view?.layoutParams
        // Existing params are reused and overwritten; new FrameLayout params are created only when
        // the view has none yet.
        val viewLayoutParams = oldViewLayoutParams ?: FrameLayout.LayoutParams(
            MATCH_PARENT,
            dialogHeightHelper.desiredHeight
        )
        viewLayoutParams.height = dialogHeightHelper.desiredHeight
        viewLayoutParams.width = MATCH_PARENT

        view?.layoutParams = viewLayoutParams
    }

    private fun findRootView(): View? = dialog?.findViewById<FrameLayout>(R.id.container)

    private fun findSheetView() = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)

    private fun makeDialogExpandedFullscreen(dialog: BottomSheetDialog) {
        dialog.setOnShowListener {
            // Without the material sheet view the listener returns early, so no window flags,
            // expansion or insets are applied.
            val bottomSheet = findSheetView() ?: return@setOnShowListener
            dialog.window?.run {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // Lets the dialog window lay out under the navigation bar while keeping a stable
                // layout.
                decorView.systemUiVisibility =
                    SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_STABLE
            }

            onDialogShowed(dialog, dialogHeightHelper.desiredHeight)

            bottomSheet.applyInsets()
        }
    }

    private fun FrameLayout.applyInsets() {
        doOnApplyWindowInsets { _, insets: WindowInsetsCompat ->
            insets
        }
        // Only the root container reacts, taking the top system inset as its top padding so
        // content starts below the status bar.
        findRootView()?.doOnApplyWindowInsets { view, insets: WindowInsetsCompat ->
            view.updatePadding(top = insets.systemWindowInsetTop)
            insets
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Because at the time of [onCreateDialog] rootView is absent hence let's calculate its height at the earliest opportunity
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // savedInstanceState is passed so the helper can see the height that
                    // onSaveInstanceState stored.
                    dialogHeightHelper.calculateDialogHeight(requireActivity(), savedInstanceState)
                    setDialogViewHeightAndLayoutParams()
                }
            }
        )
    }
}
