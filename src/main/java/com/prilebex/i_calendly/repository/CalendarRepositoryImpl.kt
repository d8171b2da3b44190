/*
 * Bridges Firebase callable functions into coroutines: each method suspends, starts a callable,
 * and resumes from the success listener, the failure listener or the catch block. Creating a
 * consultation sends the request's map to the function the request names and yields Unit. Fetching
 * plans calls a fixed function and converts the returned list of maps into ConsultationPlan
 * objects. Both methods share one FirebaseFunctions instance and report failures as Error values
 * rather than throwing.
 */
package com.prilebex.i_calendly.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.RequestResult.Error
import com.prilebex.base.utils.RequestResult.Success
import com.prilebex.i_calendly.request.CONSULTATION_PLANS
import com.prilebex.i_calendly.request.CalendlyRequest
import com.prilebex.i_calendly.request.LIST_CONSULTATION_PLANS
import com.prilebex.i_calendly.response.ConsultationPlan
import com.prilebex.i_calendly.response.mapToConsultationPlan
import com.google.firebase.functions.FirebaseFunctions
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CalendarRepositoryImpl : CalendarRepository {

    /**
     * Obtained once per repository from the default Firebase app and reused by both calls.
     */
    private val functions: FirebaseFunctions = FirebaseFunctions.getInstance()

    override suspend fun createConsultation(request: CalendlyRequest): RequestResult<Unit> {
        return suspendCoroutine { continuation ->
            try {
                functions
                    .getHttpsCallable(request.fcmFuncName)
                    .call(request.toMap())
                    .addOnSuccessListener {
                        continuation.resume(Success(Unit))
                    }.addOnFailureListener { error ->
                        // A failed call is reported as an error
                        continuation.resume(Error(error))
                    }
            } catch (e: Exception) {
                // Reached when getting or starting the callable throws synchronously, before any
                // listener can resume the coroutine.
                continuation.resume(
                    Error(
                        e
                    )
                )
            }
        }
    }

    override suspend fun fetchConsultationPlans(): RequestResult<List<ConsultationPlan>> {
        return suspendCoroutine { continuation ->
            try {
                functions
                    .getHttpsCallable(LIST_CONSULTATION_PLANS)
                    .call()
                    .addOnSuccessListener { result ->
                        val consultationPlans = (result.data as? Map<*, *>)?.get(CONSULTATION_PLANS) as? List<*>
                        // A payload that is not a map, lacks the consultationPlans key, or holds a
                        // non-list there yields an empty list; each element is expected to be a
                        // map.
                        val consultaionPlanList =
                            consultationPlans?.map { mapToConsultationPlan(it as Map<*, *>) } ?: emptyList()

                        continuation.resume(
                            Success(
                                consultaionPlanList
                            )
                        )
                    }.addOnFailureListener { error ->
                        continuation.resume(
                            Error(
                                error.fillInStackTrace()
                            )
                        )
                    }
            } catch (e: Exception) {
                continuation.resume(
                    Error(
                        e
                    )
                )
            }
        }
    }
}
