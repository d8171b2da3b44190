/*
 * Shows a two-button confirmation dialog for deleting a chat room and reports the user's choice
 * back through the parent fragment manager's fragment-result API. getInstance stores the room id
 * and request key as arguments. Each button wraps them in a Delete or Cancel result and posts it
 * under a single bundle key. The listening side then calls extractResult to turn the received
 * bundle back into a result object.
 */
package com.prilebex.skylex_app.features.chat_rooms.dialog.confirm_delete

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.chat_rooms.dialog.confirm_delete.data.ConfirmDeleteChatRoomResult

internal class ConfirmDeleteChatRoomDialog : DialogFragment() {

    /**
     * Both values are read lazily from the arguments bundle, so they depend on getInstance having
     * set the arguments first; a missing key gives an empty string instead of null.
     */
    private val roomId by lazy { requireArguments().getString(ARG_ROOM_ID, "")!! }
    private val requestKey by lazy { requireArguments().getString(ARG_REQUEST_KEY, "")!! }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.chat_room_delete_title)
            .setMessage(R.string.chat_room_delete_body)
            .setPositiveButton(R.string.chat_room_delete_ok) { _, _ ->
                deliverResult(ConfirmDeleteChatRoomResult.Delete(requestKey, roomId))
            }
            .setNegativeButton(R.string.chat_room_delete_cancel) { _, _ ->
                deliverResult(ConfirmDeleteChatRoomResult.Cancel(requestKey, roomId))
            }
            .create()
    }

    private fun deliverResult(result: ConfirmDeleteChatRoomResult) {
        // The result is posted under requestKey itself, so the listener must register with the
        // same key it passed to getInstance.
        parentFragmentManager.setFragmentResult(requestKey, bundleOf(ARG_RESULT to result))
    }

    internal companion object {
        const val TAG = "ConfirmDeleteChatRoomDialog"
        private const val ARG_ROOM_ID = "arg_room_id"
        private const val ARG_REQUEST_KEY = "arg_request_key"
        private const val ARG_RESULT = "arg_result"

        fun getInstance(
            requestKey: String,
            roomId: String,
        ): ConfirmDeleteChatRoomDialog {
            return ConfirmDeleteChatRoomDialog().apply {
                arguments = bundleOf(
                    ARG_ROOM_ID to roomId,
                    ARG_REQUEST_KEY to requestKey,
                )
            }
        }

        /**
         * A bundle without the result entry maps to None; when the entry is present, a non-null
         * parcelable is required.
         */
        fun extractResult(result: Bundle): ConfirmDeleteChatRoomResult {
            return if (result.containsKey(ARG_RESULT)) {
                result.getParcelable(ARG_RESULT)!!
            } else {
                ConfirmDeleteChatRoomResult.None
            }
        }
    }
}
