/*
 * Serves the calendar feature's requests by forwarding them to CalendarRepository, first wrapping
 * the consultation-creation arguments in a CreateConsultationRequest.
 */
package com.prilebex.skylex_app.mediator

import com.prilebex.base.utils.RequestResult
import com.prilebex.i_calendly.CalendarFeatureRequest
import com.prilebex.i_calendly.repository.CalendarRepository
import com.prilebex.i_calendly.request.CalendlyRequest
import com.prilebex.i_calendly.response.ConsultationPlan

/**
 * Реализация запросов к фиче i_calendly.
 */
class CalendarFeatureRequestImpl(
        private val calendarRepository: CalendarRepository
) : CalendarFeatureRequest {

    override suspend fun sendCreateConsultation(
            roomId: String,
            userId: String,
            userLink: String,
            consultationId: Int
    ): RequestResult<Unit> {
        // The request holds the consultation id as a string, so an id of 42 is sent as "42". The
        // other three values pass through unchanged and in the same order.
        return calendarRepository.createConsultation(
                CalendlyRequest.CreateConsultationRequest(roomId, userId, userLink, consultationId.toString())
        )
    }

    override suspend fun fetchConsultationPlans(): RequestResult<List<ConsultationPlan>> =
            calendarRepository.fetchConsultationPlans()
}
