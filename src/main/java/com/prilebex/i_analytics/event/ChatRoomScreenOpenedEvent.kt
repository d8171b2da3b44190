/*
 * Singleton event; a getter returns its fixed name, and its payload is null.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle

object ChatRoomScreenOpenedEvent : AnalyticsEvent {
    override val eventKey: String
        get() = "Chat_Screen_Open"
    override val eventPayload: Bundle? = null
}
