/*
 * Checks that getSnapshot on a Firestore document that does not exist returns RequestResult.Error
 * carrying FirestoreDocumentNotFoundException, instead of throwing.
 */
package com.prilebex.firebase

import android.os.Looper
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.base.utils.RequestResult
import com.prilebex.firebase.error.FirestoreDocumentNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirestoreHelpersTest {

    /**
     * The nanoTime suffix gives each instance a collection name of its own, so no document written
     * earlier can exist there.
     */
    private val rooms = FirebaseFirestore.getInstance().collection("rooms_${System.nanoTime()}")
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    /** Firebase calls its listeners on the main thread: run the call there and let the main looper work. */
    private fun <T> onMain(block: suspend () -> T): T {
        var result: Result<T>? = null
        // On the Unconfined dispatcher, block starts on the calling thread and resumes wherever
        // its callback fires. runCatching keeps any exception so it can be rethrown on the test
        // thread.
        scope.launch { result = runCatching { block() } }
        // Idles the main looper at most 50 times, stopping early once result is set. If it is
        // still unset after that, result!! below fails the test.
        repeat(50) { if (result == null) shadowOf(Looper.getMainLooper()).idle() }
        return result!!.getOrThrow()
    }

    @Test
    fun missingDocumentReadsAsNotFound() {
        val result = onMain { rooms.document("nobody").getSnapshot() }
        assertTrue((result as RequestResult.Error).error is FirestoreDocumentNotFoundException)
    }
}
