/*
 * Registers one shared AudioManagerHelper in Koin, built from the Android application context.
 */
package com.prilebex.skylex_app.di

import com.prilebex.skylex_app.base.utils.audio.AudioManagerHelper
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val audioManagerModule = module {
    single { AudioManagerHelper(androidContext()) }
}
