/*
 * Singleton event with a constant name and a null payload Bundle.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle

object LoginScreenOpenedEvent : AnalyticsEvent {
    override val eventKey: String
        get() = "Registration_Screen_Phone_Open"
    override val eventPayload: Bundle? = null
}
