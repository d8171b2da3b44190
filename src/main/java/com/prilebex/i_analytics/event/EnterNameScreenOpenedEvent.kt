/*
 * Singleton event with a constant name from a getter and no parameters.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle

object EnterNameScreenOpenedEvent : AnalyticsEvent {
    override val eventKey: String
        get() = "Registration_Screen_Name_Open"
    override val eventPayload: Bundle? = null
}
