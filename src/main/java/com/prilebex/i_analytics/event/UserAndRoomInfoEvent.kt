/*
 * Event whose payload pairs a user id with a room id; either may be null.
 */
package com.prilebex.i_analytics.event

import android.os.Bundle
import androidx.core.os.bundleOf
import com.prilebex.i_analytics.EventsParamsConstants.KEY_ROOM_ID
import com.prilebex.i_analytics.EventsParamsConstants.KEY_USER_ID

class UserAndRoomInfoEvent(
    userId: String?,
    roomId: String?,
) : AnalyticsEvent {
    override val eventKey: String
        get() = "UserAndRoom_Info_Log"
    /**
     * Both keys are always written. A null id is stored as a null string value and is not left
     * out.
     */
    override val eventPayload: Bundle? = bundleOf(
        KEY_USER_ID to userId,
        KEY_ROOM_ID to roomId,
    )
}
