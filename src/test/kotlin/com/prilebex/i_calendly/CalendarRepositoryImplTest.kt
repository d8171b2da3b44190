package com.prilebex.i_calendly

import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.calendly.Consultation
import com.prilebex.i_calendly.mapper.CalendlyMapper
import com.prilebex.i_calendly.repository.CalendarRepositoryImpl
import com.prilebex.i_calendly.request.CalendlyRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // Task listeners run on the main looper
class CalendarRepositoryImplTest {

    private val firestore = FirebaseFirestore.getInstance()

    @Test
    fun `consultation plans are listed and one is booked`() = runBlocking {
        val plans = firestore.collection("consultation_plans")
        plans.document("short").set(mapOf("id" to 1, "name" to "Call", "minutes" to 15, "calendly_link" to "https://cal.example/15", "price" to "$20"))
        plans.document("long").set(mapOf("id" to 2, "name" to "Meeting", "minutes" to 60, "price" to "$80"))
        val repository = CalendarRepositoryImpl()

        val listed = (repository.fetchConsultationPlans() as RequestResult.Success).data.map(CalendlyMapper()::toConsultation)
        assertEquals(setOf(Consultation(1, "Call", 15, "https://cal.example/15", "$20"), Consultation(2, "Meeting", 60, "", "$80")), listed.toSet())

        repository.createConsultation(CalendlyRequest.CreateConsultationRequest("room7", "client9", "https://links.example/?link=x", "2"))
        val booking = firestore.collection("consultations").get().result.documents.single()
        assertEquals(listOf(2L, "Meeting", "room7", "client9"), listOf("plan_id", "name", "room_id", "user_id").map { booking[it] })
    }
}
