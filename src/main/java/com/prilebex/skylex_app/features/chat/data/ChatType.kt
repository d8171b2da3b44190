/*
 * Lists the Parcelable chat kinds and maps each one to the notification type used for it.
 */
package com.prilebex.skylex_app.features.chat.data

import android.os.Parcelable
import com.prilebex.domain.notification.NotificationType
import kotlinx.parcelize.Parcelize

sealed class ChatType : Parcelable {

    /**
     * The when covers every sealed object, so a new kind must get a mapping; only SupportToUser
     * gives SupportMessage.
     */
    fun toNotificationType(): NotificationType {
        return when(this) {
            is UserToUser -> NotificationType.Default
            is UserToSupport -> NotificationType.Default
            is SupportToUser -> NotificationType.SupportMessage
        }
    }

    @Parcelize
    object UserToUser : ChatType()

    @Parcelize
    object UserToSupport : ChatType()

    @Parcelize
    object SupportToUser : ChatType()
}
