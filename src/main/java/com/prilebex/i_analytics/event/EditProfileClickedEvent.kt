/*
 * Stateless singleton event with a getter-supplied name and a null Bundle.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle

object EditProfileClickedEvent : AnalyticsEvent {
    override val eventKey: String
        get() = "Profile_Screen_Open_Edit"
    override val eventPayload: Bundle? = null
}
