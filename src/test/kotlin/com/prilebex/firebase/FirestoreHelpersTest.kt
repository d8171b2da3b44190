package com.prilebex.firebase

import android.os.Looper
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.prilebex.base.utils.RequestResult
import com.prilebex.firebase.error.FirestoreDocumentNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirestoreHelpersTest {

    private val rooms = FirebaseFirestore.getInstance().collection("rooms_${System.nanoTime()}")
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    /** Firebase calls its listeners on the main thread: run the call there and let the main looper work. */
    private fun <T> onMain(block: suspend () -> T): T {
        var result: Result<T>? = null
        scope.launch { result = runCatching { block() } }
        repeat(50) { if (result == null) shadowOf(Looper.getMainLooper()).idle() }
        return result!!.getOrThrow()
    }

    private fun <T> success(result: RequestResult<T>) = (result as RequestResult.Success<T>).data

    @Test
    fun documentWrittenIsReadBackByQueryAndListener() {
        val updates = mutableListOf<QuerySnapshot>()
        onMain { rooms.whereArrayContains("user_ids", "u1").listenForUpdates() }
            .onEach { updates += success(it) }.launchIn(scope)
        shadowOf(Looper.getMainLooper()).idle()
        val added = success(onMain {
            rooms.addAndWaitResult(hashMapOf(
                "user_ids" to listOf("u1", "u2"), "room_type" to 2, "last_msg_epoch" to FieldValue.serverTimestamp(),
                "users" to mapOf("u1" to mapOf("unread_msg_nbr" to 0L)),
            ))
        })
        assertEquals(2, added.takeInt("room_type", 0))
        assertTrue(added.takeTimestamp("last_msg_epoch") > Timestamp(0, 0))

        val found = success(onMain { rooms.whereArrayContains("user_ids", "u2").getSnapshot() }).documents
        assertEquals(listOf(added.id), found.map { it.id })
        assertEquals(listOf("u1", "u2"), found[0].take("user_ids", arrayListOf<String>()))

        // a merge keeps the fields it doesn't name, and the listener sees the document change
        val merged = success(onMain { rooms.setAndWaitResult(mapOf("room_name" to "Team"), added.id) })
        assertEquals("Team" to 2, merged.takeString("room_name") to merged.takeInt("room_type", 0))
        rooms.document(added.id).delete()
        shadowOf(Looper.getMainLooper()).idle()
        scope.cancel()

        assertEquals(
            listOf(DocumentChange.Type.ADDED, DocumentChange.Type.MODIFIED, DocumentChange.Type.REMOVED),
            updates.drop(1).flatMap { snapshot -> snapshot.documentChanges.map { it.type } },
        )
        assertEquals("Team", updates[2].documents[0].takeString("room_name"))
    }

    @Test
    fun missingDocumentReadsAsNotFound() {
        val result = onMain { rooms.document("nobody").getSnapshot() }
        assertTrue((result as RequestResult.Error).error is FirestoreDocumentNotFoundException)
    }
}
