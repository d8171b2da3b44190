/*
 * Shows a Material alert dialog with a custom layout where the user enters an education entry, and
 * hands that entry back through the parent fragment manager's fragment result API. onCreateDialog
 * inflates the layout and wires the listeners before the dialog is built. Text watchers on both
 * fields switch the add button on or off. Pressing add packs both texts into a NewEducation, posts
 * it under REQUEST_ADD_EDUCATION and dismisses. The receiving screen listens for that key and
 * reads the bundle with extractResult, which falls back to None.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_education

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.isNotEmpty
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_education.data.AddEducationResult
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_education.data.AddEducationResult.NewEducation
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_education.data.AddEducationResult.None

/**
 * Dialog in which the user enters a new education entry (institution name and degree).
 */
class AddEducationDialog : DialogFragment() {

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with a null parent because the alert dialog has no container yet; the lint
        // suppression above covers that call.
        val view = LayoutInflater.from(requireActivity()).inflate(
            R.layout.fragment_add_education, null
        )
        initView(view)

        return MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogWithCustomViewTheme)
            .setView(view)
            .create()
    }

    // Dialog with custom views should have matching width of the screen.
    override fun onResume() {
        super.onResume()

        // Runs on every resume, after onCreateDialog has built the dialog; the edited attributes
        // are assigned back so that the window applies the new width and height.
        val lp = dialog?.window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = lp as WindowManager.LayoutParams
    }

    private fun initView(root: View) {
        initListeners(root)
    }

    private fun initListeners(root: View) {
        // A change in either field re-evaluates the add button, so after any edit the button is
        // enabled only while both fields pass isNotEmpty; before the first edit it keeps whatever
        // state the layout gives it.
        root.findViewById<TextInputEditText>(R.id.et_name).doAfterTextChanged {
            enableAddButton(root)
        }
        root.findViewById<TextInputEditText>(R.id.et_degree).doAfterTextChanged {
            enableAddButton(root)
        }
        root.findViewById<MaterialButton>(R.id.btn_add).setOnClickListener {
            // Both texts are read from the fields at click time rather than cached by the
            // watchers.
            deliverResult(
                NewEducation(
                    name = root.findViewById<TextInputEditText>(R.id.et_name).text.toString(),
                    degree = root.findViewById<TextInputEditText>(R.id.et_degree).text.toString(),
                )
            )
            dismiss()
        }
        // Cancel dismisses without posting anything, so no result reaches the
        // REQUEST_ADD_EDUCATION listener.
        root.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }

    private fun enableAddButton(root: View) {
        root.findViewById<MaterialButton>(R.id.btn_add)
            .isEnabled = root.findViewById<TextInputEditText>(R.id.et_name).isNotEmpty()
                    && root.findViewById<TextInputEditText>(R.id.et_degree).isNotEmpty()
    }

    private fun deliverResult(result: AddEducationResult) {
        // The result is stored as a Parcelable under ARG_RESULT, and a listener registered on the
        // same fragment manager for REQUEST_ADD_EDUCATION receives this bundle.
        parentFragmentManager.setFragmentResult(REQUEST_ADD_EDUCATION, bundleOf(ARG_RESULT to result))
    }

    companion object {
        const val TAG = "AddEducationDialog"
        const val REQUEST_ADD_EDUCATION = "request_add_education"
        private const val ARG_RESULT = "arg_result"


        /**
         * Returns None when the bundle has no ARG_RESULT entry; a present entry is unwrapped with
         * !!, so a null value stored there throws.
         */
        fun extractResult(result: Bundle): AddEducationResult =
            if (result.containsKey(ARG_RESULT)) {
                result.getParcelable<AddEducationResult>(ARG_RESULT)!!
            } else
                None
    }
}
