/*
 * Stateless singleton event with a fixed getter name and no payload.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle

object UserProfileFromChatOpenedEvent : AnalyticsEvent {
    override val eventKey: String
        get() = "Chat_Screen_Open_UserProfile"
    override val eventPayload: Bundle? = null
}
