/*
 * Builds CallsApi as a Koin singleton through the Retrofit that Koin resolves.
 */
package com.prilebex.skylex_app.di

import com.prilebex.i_calls.CallsApi
import org.koin.dsl.module
import retrofit2.Retrofit

val apiModule = module {

    single { get<Retrofit>().create(CallsApi::class.java) }
}
