/*
 * Base for bottom-sheet profile editors. Each editor shares one frame, made of a toolbar, a scroll
 * area and an apply button, and inflates a subclass layout into that frame. The view model reports
 * validity and the current fields through its state. Subclasses draw the fields in
 * renderUserFields, call validateData as input changes, and build the result in createResultData.
 * Pressing apply posts that result to the parent fragment manager under
 * REQUEST_EDIT_PROFILE_FIELDS and closes the sheet; extractResult reads it back on the receiving
 * side.
 */
package com.prilebex.skylex_app.features.profile_editor.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageButton

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView

import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.dialog.BaseFlowBottomSheetDialog
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateMargins
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

abstract class BaseProfileEditorFragment<
    T : EditUserFieldsInfo, S : BaseProfileEditorState<T>, VM : BaseProfileEditorVm<T, S>>(
    @LayoutRes private val contentLayoutId: Int,
) : BaseFlowBottomSheetDialog(R.layout.fragment_base_profile_editor) {

    abstract val viewModel: VM

    override val navigatorKey: String
        get() = ""

    override val containerId: Int
        get() = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // ViewStub.inflate replaces the stub with contentLayoutId, so the subclass views exist
        // before afterCreate wires anything up. The safe calls skip this step when the root or the
        // stub is missing.
        root?.findViewById<ViewStub>(R.id.v_stub)?.apply {
            layoutResource = contentLayoutId
            inflate()
        }
        return root
    }

    /**
     * Listeners are set before bindProperties, so the views are already wired when state values
     * arrive.
     */
    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        initToolbar()
        initListeners()
        bindProperties()
    }

    override fun onDestroyView() {
        // Cleared before super.onDestroyView, while requireView still returns the view.
        requireView().findViewById<ConstraintLayout>(R.id.v_editor_root).clearInsetsListener()
        super.onDestroyView()
    }

    open fun initListeners() {
        // The scroll area's bottom margin tracks the system window bottom inset, which keeps
        // content above the navigation bar or keyboard; the insets are returned as received.
        requireView().findViewById<ConstraintLayout>(R.id.v_editor_root).doOnApplyWindowInsets { _, insets ->
            requireView().findViewById<NestedScrollView>(R.id.v_scroll).updateMargins(
                bottom = insets.systemWindowInsetBottom
            )
            insets
        }
        requireView().findViewById<ImageButton>(R.id.btn_apply).setOnClickListener {
            // createResultData runs at click time, so the result reflects the form as it is now,
            // not as it was at the last validation.
            deliverResult(createResultData())
            dismiss()
        }
    }

    /**
     * Subclasses call this on edits; the view model answers through state.isDataValid, which
     * enables or disables the apply button.
     */
    protected fun validateData() {
        viewModel.validateData(createResultData())
    }

    private fun bindProperties() {
        bind(this, viewModel.state.isDataValid) {
            requireView().findViewById<ImageButton>(R.id.btn_apply).isEnabled = it
        }
        bind(this, viewModel.state.fields, ::renderUserFields)
    }

    abstract fun renderUserFields(info: T)

    private fun initToolbar() {
        val toolbar = ToolbarConfig(ToolbarHolder.FragmentHolder(this))
        toolbar.elevate()
        toolbar.setOnClickNavigationListener {
            dismiss()
        }
        toolbar.setBackButtonColorId(R.color.dodger_blue)
        SkylexToolbar(toolbar).apply()
    }

    private fun deliverResult(result: EditUserFieldsInfo) {
        parentFragmentManager.setFragmentResult(REQUEST_EDIT_PROFILE_FIELDS, bundleOf(ARG_RESULT to result))
    }

    abstract fun createResultData(): T

    companion object {
        const val REQUEST_EDIT_PROFILE_FIELDS = "request_edit_profile_fields"
        const val ARG_FIELDS = "arg_fields"
        private const val ARG_RESULT = "arg_result"

        /**
         * A bundle without ARG_RESULT yields None; if the key is present but its value is null,
         * the !! throws.
         */
        fun extractResult(result: Bundle): EditUserFieldsInfo = if (result.containsKey(ARG_RESULT)) {
            result.getParcelable<EditUserFieldsInfo>(ARG_RESULT)!!
        } else {
            EditUserFieldsInfo.None
        }
    }
}
