// Stand-in for the Google Places SDK (an outside place-search server): clients answer from the small list of places
// in net/PlaceList.kt; no key is checked and nothing is sent.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun isInitialized() = initialized

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        initialized = true
    }

    @JvmStatic
    fun createClient(context: Context): PlacesClient {
        check(initialized) { "Places must be initialized first" }
        return PlacesClient()
    }
}
