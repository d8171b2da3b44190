/*
 * Sends single and group pushes through NotificationsRepositoryImpl and reads back what
 * FirebaseMessaging.received recorded for each token. It checks which tokens got a message, and
 * checks the data fields each message carried.
 */
package com.prilebex.i_notification

import com.google.firebase.messaging.FirebaseMessaging
import com.prilebex.base.utils.RequestResult
import com.prilebex.i_notification.repository.NotificationsRepositoryImpl
import com.prilebex.i_notification.request.NotificationRecipient
import com.prilebex.i_notification.request.NotificationRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // Task listeners run on the main looper
class NotificationsRepositoryImplTest {

    private val repository = NotificationsRepositoryImpl()

    @Test
    fun `a chat push reaches the recipient's token with its unread count`() = runBlocking {
        // The recipient has a lone token and a token list with one entry. The push must use the
        // list, so the lone token stays empty.
        val recipient = NotificationRecipient("bob", "old-token", listOf("bob-phone"), 3)
        val result = repository.sendNotification(NotificationRequest.SingleRequest("Ann", "ann", "room1", "Hello", 0, recipient))

        assertEquals(RequestResult.Success(Unit), result)
        assertEquals(emptyList<Any>(), FirebaseMessaging.received("old-token"))
        val data = FirebaseMessaging.received("bob-phone").single().data
        // Only these five keys are compared, so other data keys may vary. Numbers travel as
        // strings: type 0 becomes "0" and unread count 3 becomes "3".
        assertEquals(
            mapOf("notification_type" to "0", "chat_room_uid" to "room1", "sender_uid" to "ann", "text" to "Hello", "badge" to "3"),
            data.filterKeys { it in setOf("notification_type", "chat_room_uid", "sender_uid", "text", "badge") },
        )
    }

    @Test
    fun `a group push reaches every recipient, the lone token where the list is empty`() = runBlocking {
        // Cy's token list is empty, so its lone token is used. Di's lone token is empty and its
        // list has two entries, so Di should get two pushes.
        val recipients = listOf(NotificationRecipient("cy", "cy-token", emptyList(), 1), NotificationRecipient("di", "", listOf("di-1", "di-2"), 2))
        repository.sendNotification(NotificationRequest.GroupRequest("Ann", "ann", "room2", "Hi all", 0, "Team", recipients))

        // single() requires exactly one message per token. Each badge is that recipient's own
        // unread count, so both of Di's tokens carry 2.
        assertEquals(listOf("1", "2", "2"), listOf("cy-token", "di-1", "di-2").map { FirebaseMessaging.received(it).single().data["badge"] })
    }
}
