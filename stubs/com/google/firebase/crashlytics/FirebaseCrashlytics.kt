// Stand-in for Firebase Crashlytics (a crash-report service): keeps the collection switch; no report leaves this machine.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    @Volatile
    internal var collectionEnabled = false

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
