/*
 * Carries a target message id and whether copying is allowed as a Parcelable, with one variant for
 * the user's own messages and one for other people's messages.
 */
package com.prilebex.skylex_app.features.chat.dialog.message_action.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class MessageActionMode(open val messageId: String, open val canCopy: Boolean) : Parcelable {

    @Parcelize
    data class MyMessage(override val messageId: String, override val canCopy: Boolean) : MessageActionMode(messageId, canCopy)

    @Parcelize
    data class NotMyMessage(override val messageId: String, override val canCopy: Boolean) : MessageActionMode(messageId, canCopy)
}
