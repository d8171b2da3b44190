/*
 * Event contract: a name plus an optional Bundle, where null means no parameters.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle

interface AnalyticsEvent {
    val eventKey: String
    val eventPayload: Bundle?
}
