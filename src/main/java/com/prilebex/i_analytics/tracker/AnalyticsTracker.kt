package com.prilebex.i_analytics.tracker

import com.prilebex.i_analytics.event.AnalyticsEvent

/**
 * Интерфейс для отправки аналитических данных
 */
interface AnalyticsTracker {

    /**
     * Send analytics event
     *
     * @param event: AnalyticsEvent - Event for send
     */
    fun sendAnalyticsEvent(event: AnalyticsEvent)

}
