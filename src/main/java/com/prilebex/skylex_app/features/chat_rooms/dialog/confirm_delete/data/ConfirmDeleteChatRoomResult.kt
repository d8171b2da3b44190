/*
 * Parcelable results sent from the delete confirmation dialog to its listener: Delete and Cancel
 * each carry the request key and room id, while None marks a bundle that held no result.
 */
package com.prilebex.skylex_app.features.chat_rooms.dialog.confirm_delete.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal sealed class ConfirmDeleteChatRoomResult(
    open val requestKey: String,
) : Parcelable {

    @Parcelize
    object None : ConfirmDeleteChatRoomResult(
        requestKey = "",
    )

    @Parcelize
    data class Delete(
        override val requestKey: String,
        val roomId: String,
    ) : ConfirmDeleteChatRoomResult(requestKey)

    @Parcelize
    data class Cancel(
        override val requestKey: String,
        val roomId: String,
    ) : ConfirmDeleteChatRoomResult(requestKey)
}
