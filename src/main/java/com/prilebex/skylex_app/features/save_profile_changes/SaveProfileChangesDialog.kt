/*
 * Asks whether to save profile changes and hands the answer back as a fragment result rather than
 * through a callback. Each button calls deliverResult, which puts the boolean into a bundle under
 * REQUEST_SAVE_PROFILE_CHANGES, and the listener reads it back with extractResult.
 */
package com.prilebex.skylex_app.features.save_profile_changes

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prilebex.skylex_app.R

class SaveProfileChangesDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.profile_save_changes_title)
            .setMessage(R.string.profile_save_changes_message)
            .setCancelable(false)
            .setPositiveButton(R.string.profile_save_changes_ok) { _, _ ->
                deliverResult(true)
            }
            .setNegativeButton(R.string.profile_save_changes_no) { _, _ ->
                deliverResult(false)
            }
            .create()

    /**
     * The result goes to parentFragmentManager, so the listener has to be registered on the
     * manager that shows this dialog, under the same request key.
     */
    private fun deliverResult(save: Boolean) {
        parentFragmentManager.setFragmentResult(
            REQUEST_SAVE_PROFILE_CHANGES,
            bundleOf(ARG_SAVE_CHANGES to save,))
    }



    companion object {
        const val TAG = "SaveProfileChangesDialog"
        private const val ARG_SAVE_CHANGES = "arg_save_changes"
        const val REQUEST_SAVE_PROFILE_CHANGES = "request_save_profile_changes"

        /**
         * A bundle without the flag reads as false, the same as pressing No.
         */
        fun extractResult(result: Bundle): Boolean {
            return result.getBoolean(ARG_SAVE_CHANGES, false)
        }
    }
}
