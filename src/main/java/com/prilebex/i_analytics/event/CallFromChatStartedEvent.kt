/*
 * Singleton event with a stored fixed name and a null payload.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle

object CallFromChatStartedEvent : AnalyticsEvent {
    override val eventKey = "Chat_Screen_Open_Call"
    override val eventPayload: Bundle? = null
}
