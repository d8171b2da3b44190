// Stand-in for Firebase Cloud Messaging: this device's registration token, and delivery of what the Functions stand-in
// sends to a token: each message is kept in that token's inbox (received(token)), and one sent to this device's token
// is handed to the app's FirebaseMessagingService (the service declared for com.google.firebase.MESSAGING_EVENT),
// as is each new token.
package com.google.firebase.messaging

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class FirebaseMessaging private constructor() {

    private var currentToken: String? = null

    /** Made on first use and after deleteToken; a new token goes to the app's service. */
    val token: Task<String>
        get() = Tasks.forResult(synchronized(this) {
            currentToken ?: UUID.randomUUID().toString().also { token ->
                currentToken = token
                toService { it.onNewToken(token) }
            }
        })

    fun deleteToken(): Task<Void> {
        synchronized(this) { currentToken = null }
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()
        private val inboxes = ConcurrentHashMap<String, MutableList<RemoteMessage>>()
        private val worker = Executors.newSingleThreadExecutor { Thread(it, "fcm-delivery").apply { isDaemon = true } }

        @JvmStatic
        fun getInstance() = instance

        /** Delivers a message sent to the token. */
        @JvmStatic
        fun deliver(token: String, message: RemoteMessage) {
            inboxes.getOrPut(token) { CopyOnWriteArrayList() } += message
            if (token == synchronized(instance) { instance.currentToken }) toService { it.onMessageReceived(message) }
        }

        /** The messages delivered to the token so far. */
        @JvmStatic
        fun received(token: String): List<RemoteMessage> = inboxes[token].orEmpty().toList()

        /** Runs the call on a new instance of the app's messaging service, off the main thread as FCM does. */
        private fun toService(call: (FirebaseMessagingService) -> Unit) {
            val context = try {
                FirebaseApp.getInstance().applicationContext
            } catch (e: IllegalStateException) {
                return
            }
            val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
            val service = context.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo ?: return
            worker.execute {
                val instance = Class.forName(service.name).getDeclaredConstructor().newInstance() as FirebaseMessagingService
                instance.attach(context)
                instance.onCreate()
                call(instance)
                instance.onDestroy()
            }
        }
    }
}
