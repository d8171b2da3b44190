/*
 * Declares the suspending calls for creating a consultation and loading consultation plans, each
 * reporting its outcome as a RequestResult instead of throwing.
 */
package com.prilebex.i_calendly.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.i_calendly.request.CalendlyRequest
import com.prilebex.i_calendly.response.ConsultationPlan

interface CalendarRepository {
    suspend fun createConsultation(request: CalendlyRequest): RequestResult<Unit>
    suspend fun fetchConsultationPlans(): RequestResult<List<ConsultationPlan>>
}
