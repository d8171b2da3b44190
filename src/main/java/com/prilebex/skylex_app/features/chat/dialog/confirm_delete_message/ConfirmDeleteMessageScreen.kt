/*
 * Route that builds a new delete-confirmation dialog for one message and request key, keyed by
 * that dialog's TAG.
 */
package com.prilebex.skylex_app.features.chat.dialog.confirm_delete_message

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

class ConfirmDeleteMessageScreen(
    private val messageId: String,
    private val requestKey: String
) : Route() {
    override fun getFragment(): Fragment = ConfirmDeleteMessageDialog.getInstance(messageId, requestKey)
    override fun getScreenKey(): String = ConfirmDeleteMessageDialog.TAG
}
