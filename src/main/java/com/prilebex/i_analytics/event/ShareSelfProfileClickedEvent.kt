/*
 * Stateless singleton event with a fixed name and a null Bundle.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle

object ShareSelfProfileClickedEvent : AnalyticsEvent {
    override val eventKey: String
        get() = "Profile_Screen_Open_Share"
    override val eventPayload: Bundle? = null
}
