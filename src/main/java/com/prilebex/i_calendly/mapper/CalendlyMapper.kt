/*
 * Turns a ConsultationPlan response into a domain Consultation, with null numbers becoming 0 and
 * null or empty text becoming an empty string.
 */
package com.prilebex.i_calendly.mapper

import com.prilebex.base.utils.defaultIfNullOrEmpty
import com.prilebex.domain.calendly.Consultation
import com.prilebex.i_calendly.response.ConsultationPlan

class CalendlyMapper {
    fun toConsultation(consultationPlan: ConsultationPlan): Consultation {
        // Arguments are positional and must match Consultation's parameter order.
        return Consultation(
            consultationPlan.id ?: 0,
            consultationPlan.name.defaultIfNullOrEmpty(""),
            consultationPlan.minutes ?: 0,
            consultationPlan.calendlyLink.defaultIfNullOrEmpty(""),
            consultationPlan.price.defaultIfNullOrEmpty(""),
        )
    }
}
