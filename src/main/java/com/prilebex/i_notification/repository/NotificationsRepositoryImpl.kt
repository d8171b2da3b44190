package com.prilebex.i_notification.repository

import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.prilebex.base.utils.RequestResult
import com.prilebex.i_notification.request.NotificationRequest
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NotificationsRepositoryImpl : NotificationsRepository {

    private val functions = FirebaseFunctions.getInstance()

    override suspend fun sendNotification(request: NotificationRequest): RequestResult<Unit> {
        // Each path resumes exactly once; suspendCoroutine throws if resumed a second time.
        return suspendCoroutine { cont ->
            try {
                // The callable name and payload both come from the request subtype.
                val call: Task<HttpsCallableResult> = functions
                    .getHttpsCallable(request.fcmFuncName)
                    .call(request.toMap())

                call.addOnSuccessListener {
                    cont.resume(RequestResult.Success(Unit))
                }.addOnFailureListener {

                    cont.resume(RequestResult.Error(it))
                }

            } catch (e: Exception) {
                // Exceptions thrown while building or starting the call also end as Error.
                cont.resume(RequestResult.Error(e))
            }
        }
    }
}
