/*
 * Actions the chat toolbar can offer; ActionsState checks its list for each one.
 */
package com.prilebex.skylex_app.features.chat.data

enum class ToolbarAction {
    Copy,
    Delete,
    Share,
    Reply
}
