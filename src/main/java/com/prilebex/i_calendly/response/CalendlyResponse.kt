/*
 * Builds a ConsultationPlan from a loosely typed map, reading each field under the key constants
 * declared above it.
 */
package com.prilebex.i_calendly.response

const val ID = "id"
const val NAME = "name"
const val MINUTES = "minutes"
const val CALENDLY_LINK = "calendly_link"
const val PRICE = "price"

/**
 * Each safe cast turns a missing key or a value of another type into null, so a Long 5 under "id"
 * gives a null id.
 */
fun mapToConsultationPlan(data: Map<*, *>): ConsultationPlan {
    return ConsultationPlan(
        id = data[ID] as? Int,
        name = data[NAME] as? String,
        minutes = data[MINUTES] as? Int,
        calendlyLink = data[CALENDLY_LINK] as? String,
        price = data[PRICE] as? String,
    )
}
