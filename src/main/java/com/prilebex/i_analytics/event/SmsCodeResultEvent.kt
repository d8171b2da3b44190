/*
 * Event whose payload carries one success flag.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle
import androidx.core.os.bundleOf
import com.prilebex.i_analytics.EventsParamsConstants.KEY_SUCCESS

class SmsCodeResultEvent(isSuccess: Boolean) : AnalyticsEvent {
    override val eventKey: String
        get() = "Registration_Screen_Code_Result"
    /**
     * The flag is stored as a Boolean under "isSuccess", so trackers read it as a boolean and not
     * as a string.
     */
    override val eventPayload: Bundle? = bundleOf(KEY_SUCCESS to isSuccess)
}
