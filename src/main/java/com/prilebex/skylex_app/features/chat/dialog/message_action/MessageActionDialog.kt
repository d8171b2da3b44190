/*
 * Shows a bottom-sheet menu of actions on one chat message. getInstance puts the mode and request
 * key into the arguments. On creation the sheet shows Delete only for MyMessage and shows Copy
 * only when the mode allows copying. Tapping Reply, Copy or Delete posts a MessageActionResult to
 * the parent fragment manager under the request key and dismisses the sheet, and the receiver
 * reads it back with extractResult.
 */
package com.prilebex.skylex_app.features.chat.dialog.message_action

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.chat.dialog.message_action.data.MessageActionMode
import com.prilebex.skylex_app.features.chat.dialog.message_action.data.MessageActionResult

class MessageActionDialog : BottomSheetDialogFragment() {
    companion object {
        const val TAG = "MessageActionDialog"

        private const val ARG_MODE = "arg_mode"
        private const val ARG_REQUEST_KEY = "arg_request_key"

        /**
         * Bundle key that deliverResult writes the result under and extractResult reads it from.
         */
        private const val ARG_RESULT = "arg_result"

        fun getInstance(mode: MessageActionMode, requestKey: String): MessageActionDialog =
            MessageActionDialog().apply {
                arguments =
                    bundleOf(
                        ARG_MODE to mode,
                        ARG_REQUEST_KEY to requestKey,
                    )
            }

        /**
         * Returns None when the bundle has no result entry, so a bundle without one yields a no-op
         * value instead of a null crash.
         */
        fun extractResult(result: Bundle): MessageActionResult =
            if (result.containsKey(ARG_RESULT)) {
                result.getParcelable<MessageActionResult>(ARG_RESULT)!!
            } else {
                MessageActionResult.None
            }
    }

    /**
     * Read on first use from the arguments set by getInstance; the !! throws if no mode was
     * supplied.
     */
    private val mode: MessageActionMode by lazy { requireArguments().getParcelable<MessageActionMode>(ARG_MODE)!! }
    /**
     * Falls back to an empty key when none was passed.
     */
    private val requestKey: String by lazy { requireArguments().getString(ARG_REQUEST_KEY, "") }

    private val isMyMessage: Boolean get() = mode is MessageActionMode.MyMessage

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_message_action, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        initView()
        initListeners()
    }

    private fun initListeners() {
        requireView().findViewById<TextView>(R.id.tv_reply).setOnClickListener {
            deliverResult(MessageActionResult.Reply(requestKey, mode.messageId))
        }
        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            deliverResult(MessageActionResult.Copy(requestKey, mode.messageId))
        }
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            deliverResult(MessageActionResult.Delete(requestKey, mode.messageId))
        }
    }

    private fun initView() {
        val tvDelete = requireView().findViewById<TextView>(R.id.tv_delete)
        tvDelete.isVisible = isMyMessage

        val tvCopy = requireView().findViewById<TextView>(R.id.tv_copy)
        tvCopy.isVisible = mode.canCopy
    }

    /**
     * Listeners registered for requestKey on the parent fragment manager receive the result, then
     * the sheet closes, so each tap delivers one result.
     */
    private fun deliverResult(result: MessageActionResult) {
        parentFragmentManager.setFragmentResult(requestKey, bundleOf(ARG_RESULT to result))
        dismiss()
    }
}
