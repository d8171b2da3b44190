/*
 * Navigation route that opens the message action bottom sheet for a given mode and request key.
 */
package com.prilebex.skylex_app.features.chat.dialog.message_action

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.chat.dialog.message_action.data.MessageActionMode

class MessageActionScreen(
    private val mode: MessageActionMode,
    private val requestKey: String,
) : Route() {

    override fun getFragment(): Fragment {
        return MessageActionDialog.getInstance(mode, requestKey)
    }

    /**
     * Every instance uses the dialog tag as its screen key.
     */
    override fun getScreenKey(): String = MessageActionDialog.TAG
}
