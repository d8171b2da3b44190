/*
 * Holds one consultation plan; every field is nullable, so an absent value stays null.
 */
package com.prilebex.i_calendly.response

data class ConsultationPlan(
    val id: Int?,
    val name: String?,
    val minutes: Int?,
    val calendlyLink: String?,
    val price: String?
)
