package com.prilebex.i_calendly

import android.net.Uri
import com.google.firebase.FirebaseApp
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.base.utils.DefaultDispatchersProvider
import com.prilebex.base.utils.RequestResult
import com.prilebex.database.deeplinks.DeepLinkMemoryStorage
import com.prilebex.domain.calendly.Consultation
import com.prilebex.domain.deeplinks.DeepLinkType
import com.prilebex.i_calendly.mapper.CalendlyMapper
import com.prilebex.i_calendly.repository.CalendarRepositoryImpl
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import com.prilebex.skylex_app.i_deeplinks.creator.FirebaseLinkCreator
import com.prilebex.skylex_app.i_deeplinks.data.IosDeepLinkParams
import com.prilebex.skylex_app.i_deeplinks.parser.FirebaseLinkParser
import com.prilebex.skylex_app.mediator.CalendarFeatureRequestImpl
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // Task listeners run on the main looper
class CalendarInteractorTest {

    private val firestore = FirebaseFirestore.getInstance()

    @Test
    fun `consultation plans are listed and one is booked with the client's profile link`() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(context)
        val links = FirebaseDynamicLinks.getInstance()
        val deeplinks = DeeplinkInteractor(
            context, FirebaseLinkCreator(links, IosDeepLinkParams("com.example.app", "1", "4.20"), "https://links.example/"),
            FirebaseLinkParser(links), DefaultDispatchersProvider(), DeepLinkMemoryStorage(),
        )
        val interactor = CalendarInteractor(CalendarFeatureRequestImpl(CalendarRepositoryImpl()), deeplinks, CalendlyMapper())
        val plans = firestore.collection("consultation_plans")
        plans.document("short").set(mapOf("id" to 1, "name" to "Call", "minutes" to 15, "calendly_link" to "https://cal.example/15", "price" to "$20"))
        plans.document("long").set(mapOf("id" to 2, "name" to "Meeting", "minutes" to 60, "price" to "$80"))

        val listed = (interactor.fetchConsultationPlans() as RequestResult.Success).data
        assertEquals(setOf(Consultation(1, "Call", 15, "https://cal.example/15", "$20"), Consultation(2, "Meeting", 60, "", "$80")), listed.toSet())

        interactor.createConsultation("room7", "client9", 2)
        val booking = withTimeout(5_000) {
            var found = firestore.collection("consultations").get().result.documents
            while (found.isEmpty()) found = firestore.collection("consultations").get().result.documents.also { delay(10) }
            found.single()
        }
        assertEquals(listOf(2L, "Meeting", "room7", "client9"), listOf("plan_id", "name", "room_id", "user_id").map { booking[it] })
        val profile = deeplinks.parseDeepLink(Uri.parse(booking.getString("user_link")))
        assertEquals(RequestResult.Success(DeepLinkType.UserProfileLink("client9")), profile)
    }
}
