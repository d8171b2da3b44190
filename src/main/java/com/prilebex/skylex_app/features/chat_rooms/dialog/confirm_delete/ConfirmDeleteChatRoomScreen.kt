/*
 * Navigation route that opens the delete confirmation dialog, using the dialog's TAG as its screen
 * key and forwarding the request key and room id to getInstance.
 */
package com.prilebex.skylex_app.features.chat_rooms.dialog.confirm_delete

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

internal class ConfirmDeleteChatRoomScreen(
    private val requestKey: String,
    private val roomId: String,
) : Route() {

    override fun getScreenKey() = ConfirmDeleteChatRoomDialog.TAG

    override fun getFragment(): Fragment =
        ConfirmDeleteChatRoomDialog.getInstance(requestKey = requestKey, roomId = roomId)
}
