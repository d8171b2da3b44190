/*
 * Koin module supplying one shared Gson instance and the app's SharedPreferences file.
 */
package com.prilebex.skylex_app.di

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

private const val DEFAULT_STORAGE_PREFERENCES = "default_storage_preferences"

val databaseModule = module {
    single<Gson> { GsonBuilder().create() }
    // Injection points resolving SharedPreferences all get this one file, private to the app.
    single<SharedPreferences> {
        androidContext().getSharedPreferences(DEFAULT_STORAGE_PREFERENCES, Context.MODE_PRIVATE)
    }
}
