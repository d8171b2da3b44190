/*
 * Parcelable outcomes of a delete-message confirmation, each carrying the request key and message
 * id so the receiver can match the answer to its request.
 */
package com.prilebex.skylex_app.features.chat.dialog.confirm_delete_message.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class ConfirmDeleteMessageResult(open val requestKey: String, open val messageId: String) : Parcelable {
    @Parcelize
    object None : ConfirmDeleteMessageResult(requestKey = "", messageId = "")

    @Parcelize
    data class Delete(override val requestKey: String, override val messageId: String) :
        ConfirmDeleteMessageResult(requestKey, messageId)

    @Parcelize
    data class Cancel(override val requestKey: String, override val messageId: String) :
        ConfirmDeleteMessageResult(requestKey, messageId)
}
