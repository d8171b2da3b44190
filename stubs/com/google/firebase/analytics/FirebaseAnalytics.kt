// Stand-in for Google Analytics for Firebase: logEvent keeps each event (name and a copy of its parameters) in memory,
// readable through events; nothing is sent anywhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {

    private val logged = CopyOnWriteArrayList<Pair<String, Bundle?>>()

    val events: List<Pair<String, Bundle?>> get() = logged.toList()

    fun logEvent(name: String, params: Bundle?) {
        logged += name to params?.let(::Bundle)
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
