/*
 * Singleton event with a constant getter name and a null payload.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle

object SupportScreenOpenedEvent : AnalyticsEvent {
    override val eventKey: String
        get() = "Support_Screen_Open"
    override val eventPayload: Bundle? = null
}
