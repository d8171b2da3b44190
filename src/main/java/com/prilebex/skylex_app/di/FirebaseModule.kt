/*
 * Registers Koin singletons for Firebase Auth, Firestore, phone auth, Storage and Dynamic Links,
 * with Firestore set up for on-device persistence before any consumer receives it.
 */
package com.prilebex.skylex_app.di

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.storage.FirebaseStorage
import org.koin.dsl.module

val firebaseModule = module {
    single { FirebaseAuth.getInstance() }
    single { createAndConfigureFirestore() }
    single { PhoneAuthProvider.getInstance() }
    single { FirebaseStorage.getInstance() }
    single { FirebaseDynamicLinks.getInstance() }
}

private fun createAndConfigureFirestore(): FirebaseFirestore {
    val firestore = FirebaseFirestore.getInstance()
    val firestoresettings = FirebaseFirestoreSettings.Builder()
        .setPersistenceEnabled(true)
        .build()
    // Firestore rejects settings changes once the instance has been used, so they are applied
    // here, inside the single definition, before anything else gets it.
    firestore.firestoreSettings = firestoresettings
    return firestore
}
