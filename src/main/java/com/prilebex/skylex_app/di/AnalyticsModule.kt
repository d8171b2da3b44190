/*
 * Registers analytics singletons in Koin; each is created once, on first request, from
 * dependencies Koin resolves.
 */
package com.prilebex.skylex_app.di

import com.google.firebase.analytics.FirebaseAnalytics
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_analytics.tracker.FirebaseAnalyticsTracker
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val analyticsModule = module {

    single { FirebaseAnalytics.getInstance(androidContext()) }

    single { AnalyticsInteractor(get()) }

    // The tracker list holds one Firebase-backed tracker.
    single { listOf(FirebaseAnalyticsTracker(get())) }
}
