/*
 * Event whose payload records which profile was opened, as one of two fixed strings.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle
import androidx.core.os.bundleOf
import com.prilebex.i_analytics.EventsParamsConstants.KEY_PROFILE
import com.prilebex.i_analytics.EventsParamsConstants.VAL_IS_MINE
import com.prilebex.i_analytics.EventsParamsConstants.VAL_IS_OTHER

class ProfileScreenOpenedEvent(isMineProfile: Boolean) : AnalyticsEvent {
    override val eventKey: String
        get() = "Profile_Screen_Open"
    /**
     * For example, isMineProfile true gives Profile = "Mine" and false gives Profile = "Other".
     * The Bundle is built once per instance.
     */
    override val eventPayload: Bundle? = bundleOf(
        KEY_PROFILE to if (isMineProfile) VAL_IS_MINE else VAL_IS_OTHER,
    )
}
