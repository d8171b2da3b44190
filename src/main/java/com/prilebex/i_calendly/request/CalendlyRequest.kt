/*
 * Defines the keys and function names for calendar calls, and a sealed request type that carries
 * both the callable function name and the parameter map sent to it.
 */
package com.prilebex.i_calendly.request

const val ROOM_ID = "room_id"
const val USER_ID = "user_id"
const val USER_LINK = "user_link"
/**
 * The consultation id is sent under the plain key "id".
 */
const val COLSULTATION_ID = "id"

const val CREATE_CONSULTATION = "/createConsultation"
const val LIST_CONSULTATION_PLANS = "listConsultationPlans"
const val CONSULTATION_PLANS = "consultationPlans"

sealed class CalendlyRequest {
    abstract val roomId: String
    abstract val userId: String
    abstract val userLink: String
    abstract val fcmFuncName: String
    abstract val consultationId: String

    abstract fun toMap(): Map<String, Any>

    data class CreateConsultationRequest(
        override val roomId: String,
        override val userId: String,
        override val userLink: String,
        override val consultationId: String
    ) : CalendlyRequest() {

        // Fixed for this request kind; the repository passes it to getHttpsCallable.
        override val fcmFuncName: String
            get() = CREATE_CONSULTATION

        override fun toMap(): Map<String, Any> = hashMapOf(
            COLSULTATION_ID to consultationId,
            ROOM_ID to roomId,
            USER_ID to userId,
            USER_LINK to userLink,
        )
    }
}
