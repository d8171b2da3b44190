/*
 * Models the chat toolbar as either its default look or an action mode whose can-flags are
 * recomputed from the actions list on each read.
 */
package com.prilebex.skylex_app.features.chat.data

sealed class ChatRoomToolbarState {
    object DefaultState : ChatRoomToolbarState()
    data class ActionsState(val actions: List<ToolbarAction>) : ChatRoomToolbarState() {
        val canDelete: Boolean get() = actions.contains(ToolbarAction.Delete)
        val canCopy: Boolean get() = actions.contains(ToolbarAction.Copy)
        val canReply: Boolean get() = actions.contains(ToolbarAction.Reply)
        val canShare: Boolean get() = actions.contains(ToolbarAction.Share)
    }
}
