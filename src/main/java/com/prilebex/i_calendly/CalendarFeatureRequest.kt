package com.prilebex.i_calendly

import com.prilebex.base.utils.RequestResult
import com.prilebex.i_calendly.response.ConsultationPlan

interface CalendarFeatureRequest{
    /**
     * userLink carries a share link created for userId; a failed call returns Error.
     */
    suspend fun sendCreateConsultation(
        roomId: String,
        userId: String,
        userLink: String,
        consultationId: Int,
    ): RequestResult<Unit>

    suspend fun fetchConsultationPlans(): RequestResult<List<ConsultationPlan>>
}
