/*
 * Collects a publication title and link in a full-width dialog and hands the entry back to the
 * parent fragment manager as a fragment result. Any edit to either field re-checks whether Add may
 * be enabled: the title must be non-empty and LinkValidator must accept the link. Add trims both
 * fields, posts a NewPublication under REQUEST_ADD_PUBLICATION and dismisses the dialog. The
 * receiver unpacks the Bundle with extractResult.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_publication

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.isNotEmpty
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_publication.data.AddPublicationResult
import com.prilebex.skylex_app.features.profile_editor.validation.LinkValidator

class AddPublicationDialog : DialogFragment() {

    /**
     * The view is inflated with no parent and wired up before the builder wraps it, so the
     * listeners exist before the dialog is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.fragment_add_publication, null)
        initView(dialogView)
        return MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogWithCustomViewTheme)
            .setView(dialogView)
            .create()
    }

    override fun onResume() {
        super.onResume()
        // The size is set in onResume because the dialog's window is available by then, and the
        // changed attributes are written back so the new size takes effect.
        dialog?.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = this
        }
    }

    private fun initView(view: View) {
        with(view) {
            // Both watchers act only in afterTextChanged, so the button state is recomputed after
            // every edit of either field.
            findViewById<TextInputEditText>(R.id.et_link).addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) = enableAddButton(view)
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int, count: Int
                ) = Unit
            })
            findViewById<TextInputEditText>(R.id.et_title).addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) = enableAddButton(view)
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int, count: Int
                ) = Unit
            })
            // The result is delivered before dismiss so the parent receives it even though the
            // dialog is closing.
            findViewById<MaterialButton>(R.id.btn_add).setOnClickListener {
                deliverResult(
                    AddPublicationResult.NewPublication(
                        findViewById<TextInputEditText>(R.id.et_title).text.toString().trim(),
                        findViewById<TextInputEditText>(R.id.et_link).text.toString().trim()
                    )
                )
                dismiss()
            }
            findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener { dismiss() }
        }
    }

    /**
     * Looks the views up on each call instead of caching them, so it needs only the root view that
     * the watchers pass in.
     */
    private fun enableAddButton(view: View) {
        view.findViewById<MaterialButton>(R.id.btn_add).isEnabled =
            view.findViewById<TextInputEditText>(R.id.et_title).isNotEmpty()
                    && LinkValidator.validate(
                view.findViewById<TextInputEditText>(R.id.et_link).text
            )
    }

    /**
     * Posts to parentFragmentManager, so the receiving listener must be registered on that same
     * manager under REQUEST_ADD_PUBLICATION.
     */
    private fun deliverResult(result: AddPublicationResult) {
        parentFragmentManager.setFragmentResult(
            REQUEST_ADD_PUBLICATION,
            bundleOf(ARG_RESULT to result)
        )
    }

    companion object {
        const val REQUEST_ADD_PUBLICATION = "request_add_publication"
        const val TAG = "AddPublicationDialog"

        private const val ARG_RESULT = "arg_result"

        /**
         * Returns None when the Bundle has no ARG_RESULT entry; when the key is present, the
         * stored value must be non-null or the !! throws.
         */
        fun extractResult(result: Bundle): AddPublicationResult {
            return if (result.containsKey(ARG_RESULT)) {
                result.getParcelable(ARG_RESULT)!!
            } else {
                AddPublicationResult.None
            }
        }
    }
}
