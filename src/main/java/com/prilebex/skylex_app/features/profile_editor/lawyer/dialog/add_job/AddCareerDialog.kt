/*
 * Shows a Material alert dialog for adding a career entry: a company text field plus start and end
 * year pickers, whose choices come from an injected years provider. On add, the company text and
 * both picker inputs go through an injected validator. If validation fails, a toast is shown and
 * the dialog stays open. If it passes, the provider turns the picker inputs into years, a
 * NewCareer is posted under REQUEST_ADD_JOB through the parent fragment manager, and the dialog
 * closes. The receiving screen reads the bundle with extractResult, which yields None when no
 * result is stored.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.prilebex.base.message.MessageController
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.data.AddCareerResult
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.data.AddCareerResult.NewCareer
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.data.AddCareerResult.None
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.provider.LawyerAddCareerYearsProvider
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.validator.LawyerAddCareerInputValidator
import com.prilebex.skylex_app.view.SelectYearView
import org.koin.android.ext.android.inject

/**
 * Dialog in which the user enters a new career entry (company and years of work).
 */
class AddCareerDialog : DialogFragment() {

    /**
     * Koin delegates resolve lazily on first access; datesProvider is first read in initView
     * during onCreateDialog, and the validator and message controller are first read in the add
     * click handler.
     */
    private val messageController: MessageController by inject()
    private val datesProvider: LawyerAddCareerYearsProvider by inject()
    private val inputValidator: LawyerAddCareerInputValidator by inject()

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireActivity()).inflate(
            R.layout.fragment_add_job, null
        )
        initView(view)

        return MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogWithCustomViewTheme)
            .setView(view)
            .create()
    }

    // Dialog with custom views should have matching width of the screen.
    override fun onResume() {
        super.onResume()

        val lp = dialog?.window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = lp as WindowManager.LayoutParams
    }

    private fun initView(root: View) {
        initListeners(root)
        // The start picker gets datesStart plus a string resource, while the end picker gets only
        // datesEnd; both lists are separate from datesProvider.dates, which is what the validator
        // receives.
        root.findViewById<SelectYearView>(R.id.et_start)
            .populate(
                datesProvider.datesStart,
                requireContext().getString(R.string.lawyer_profile_editor_add_career_year)
            )
        root.findViewById<SelectYearView>(R.id.et_end)
            .populate(datesProvider.datesEnd)
    }

    private fun initListeners(root: View) {

        root.findViewById<MaterialButton>(R.id.btn_add).setOnClickListener {
            // The company text is read once and reused for both validation and the result, whereas
            // the picker inputs are read again after validation.
            val company = root.findViewById<TextInputEditText>(R.id.et_company).text.toString()

            if (!inputValidator.validate(
                    datesProvider.dates,
                    root.findViewById<SelectYearView>(R.id.et_start).getUserInput(),
                    root.findViewById<SelectYearView>(R.id.et_end).getUserInput(),
                    company
                )
            ) {
                // Invalid input only shows a toast and returns, leaving the dialog open with its
                // entries; nothing is posted.
                messageController.showToast(R.string.lawyer_profile_editor_add_career_incorrect)

                return@setOnClickListener
            }

            // The years are converted only after validation has passed, so startYearToInt and
            // endYearToInt only ever receive inputs that the validator accepted.
            deliverResult(
                NewCareer(
                    company = company,
                    from = datesProvider.startYearToInt(root.findViewById<SelectYearView>(R.id.et_start).getUserInput()),
                    till = datesProvider.endYearToInt(root.findViewById<SelectYearView>(R.id.et_end).getUserInput())
                )
            )
            dismiss()
        }

        root.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        // Hides the keyboard whenever the company field loses focus, so it does not stay open
        // while the user works with the year pickers.
        root.findViewById<TextInputEditText>(R.id.et_company).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus)
                root.hideKeyboard()
        }
    }

    private fun deliverResult(result: AddCareerResult) {

        // The result is posted as a Parcelable under ARG_RESULT, and a listener registered for
        // REQUEST_ADD_JOB on the same fragment manager receives this bundle.
        parentFragmentManager.setFragmentResult(
            REQUEST_ADD_JOB,
            bundleOf(ARG_RESULT to result)
        )
    }

    companion object {
        const val TAG = "AddCareerDialog"
        const val REQUEST_ADD_JOB = "request_add_career"
        private const val ARG_RESULT = "arg_result"

        /**
         * Returns None when ARG_RESULT is absent; otherwise it returns the stored result, and the
         * !! makes a null entry throw.
         */
        fun extractResult(result: Bundle): AddCareerResult = if (result.containsKey(ARG_RESULT)) {
            result.getParcelable<AddCareerResult>(ARG_RESULT)!!
        } else
            None
    }
}
