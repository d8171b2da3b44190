/*
 * Creates consultations and loads consultation plans. createConsultation starts a background
 * coroutine that gets a share link for the user, then sends it with the room and consultation ids.
 * fetchConsultationPlans suspends and turns each returned plan into a domain Consultation through
 * the mapper.
 */
package com.prilebex.i_calendly

import android.util.Log
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.calendly.Consultation
import com.prilebex.i_calendly.mapper.CalendlyMapper
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CalendarInteractor(
    private val calendarFeatureRequest: CalendarFeatureRequest,
    private val deepLinkInteractor: DeeplinkInteractor,
    private val mapper: CalendlyMapper
) {
    fun createConsultation(
        roomId: String,
        userId: String,
        consultationId: Int
    ) {
        // Launched in GlobalScope, so the caller returns at once and gets no outcome.
        GlobalScope.launch {
            val link = deepLinkInteractor.createShareLink(userId)

            // The result holds no server reply, only whether the call succeeded.
            val result = link.map { sharedLink ->
                calendarFeatureRequest.sendCreateConsultation(roomId, userId, sharedLink, consultationId)
            }

            // Errors are only logged.
            if (result is RequestResult.Error){
                Log.d("my_tag132", "createConsultation: ${result.error}")
            }
        }
    }

    /**
     * List.map gives one Consultation per plan, in the same order.
     */
    suspend fun fetchConsultationPlans(): RequestResult<List<Consultation>> = calendarFeatureRequest.fetchConsultationPlans()
        .mapResult { plans ->
            plans.map(mapper::toConsultation)
        }
}
