/*
 * Shows a non-cancelable confirm dialog for deleting one message, with the message id and a
 * caller-chosen request key passed in the arguments. Either button posts a Delete or Cancel result
 * carrying both values to the parent fragment manager under that request key. The caller then
 * reads the result back with extractResult.
 */
package com.prilebex.skylex_app.features.chat.dialog.confirm_delete_message

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.chat.dialog.confirm_delete_message.data.ConfirmDeleteMessageResult

class ConfirmDeleteMessageDialog : DialogFragment() {

    /**
     * A missing argument yields an empty id here rather than an exception.
     */
    private val messageId by lazy { arguments?.getString(ARG_MESSAGE_ID).orEmpty() }
    /**
     * Throws if no arguments were set; if the key is absent it falls back to an empty request key.
     */
    private val requestKey by lazy { requireArguments().getString(ARG_REQUEST_KEY, "") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and touches outside the dialog are ignored, so the only ways to close it are
        // the two buttons, and each one posts a result.
        setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.chat_messages_delete_title)
            .setMessage(R.string.chat_messages_delete_body)
            .setCancelable(false)
            .setPositiveButton(R.string.chat_messages_delete_ok) { _, _ ->
                deliverResult(ConfirmDeleteMessageResult.Delete(requestKey, messageId))
            }
            .setNegativeButton(R.string.chat_messages_delete_cancel) { _, _ ->
                deliverResult(ConfirmDeleteMessageResult.Cancel(requestKey, messageId))
            }
            .create()
    }

    /**
     * The result goes out under the caller's own key, so several callers can each listen for their
     * own dialog. The AlertDialog buttons close the dialog themselves, so no dismiss call is made
     * here.
     */
    private fun deliverResult(result: ConfirmDeleteMessageResult) {
        parentFragmentManager.setFragmentResult(requestKey, bundleOf(ARG_RESULT to result))
    }

    override fun isCancelable(): Boolean = false

    companion object {
        const val TAG = "ConfirmDeleteMessagesDialog"

        private const val ARG_MESSAGE_ID = "arg_message_id"
        private const val ARG_REQUEST_KEY = "arg_request_key"

        private const val ARG_RESULT = "arg_result"

        fun getInstance(
            messageId: String, requestKey: String
        ): ConfirmDeleteMessageDialog = ConfirmDeleteMessageDialog().apply {
            arguments = bundleOf(
                ARG_MESSAGE_ID to messageId,
                ARG_REQUEST_KEY to requestKey
            )
        }

        /**
         * Returns None when the bundle holds no result entry. If the entry exists but does not
         * read back as a ConfirmDeleteMessageResult, the !! throws.
         */
        fun extractResult(result: Bundle): ConfirmDeleteMessageResult {
            return if (result.containsKey(ARG_RESULT)) {
                result.getParcelable<ConfirmDeleteMessageResult>(ARG_RESULT)!!
            } else {
                ConfirmDeleteMessageResult.None
            }
        }
    }
}
