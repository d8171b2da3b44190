/*
 * Event that carries one error string in its payload.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle
import androidx.core.os.bundleOf
import com.prilebex.i_analytics.EventsParamsConstants.KEY_ERROR

class ErrorLogEvent(error: String): AnalyticsEvent {
    override val eventKey: String
        get() = "Error_log"
    /**
     * The Bundle is built once at construction and holds the error under the "error" key.
     */
    override val eventPayload: Bundle? = bundleOf(
        KEY_ERROR to error
    )
}
