/*
 * Forwards each analytics event to Firebase Analytics, using the event's key as the logged event
 * name and its payload as the parameters.
 */
package com.prilebex.i_analytics.tracker

import com.google.firebase.analytics.FirebaseAnalytics
import com.prilebex.i_analytics.event.AnalyticsEvent

/**
 * Implementation AnalyticsTracker
 * based on Firebase Analytics
 */
class FirebaseAnalyticsTracker(private val analytics: FirebaseAnalytics) : AnalyticsTracker {
    override fun sendAnalyticsEvent(event: AnalyticsEvent) {
        analytics.logEvent(event.eventKey, event.eventPayload)
    }
}
