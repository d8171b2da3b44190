// Stand-in for FirebaseMessagingService: the Service the Messaging stand-in hands messages and new tokens to.
package com.google.firebase.messaging

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    internal fun attach(context: Context) = attachBaseContext(context)
}
