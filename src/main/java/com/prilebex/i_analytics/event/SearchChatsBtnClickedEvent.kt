/*
 * Singleton event with a fixed getter name and no payload Bundle.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle

object SearchChatsBtnClickedEvent : AnalyticsEvent {
    override val eventKey: String
        get() = "Chatlist_Screen_Open_StartSearch"
    override val eventPayload: Bundle? = null
}
