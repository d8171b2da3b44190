/*
 * Registers a Koin module that builds one shared OkHttpClient and one Retrofit instance on it,
 * each created once on first request. Asking for Retrofit pulls in the client, which pulls in the
 * logging interceptor. The client has a bounded connection pool, 30-second timeouts and two
 * interceptors, and Retrofit parses bodies with a lenient Gson.
 */
package com.prilebex.skylex_app.di

import com.google.gson.GsonBuilder
import com.prilebex.i_calls.tokenserver.CallsServerRedirect
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

const val BASE_API_URL = "https://ya.ru/"
/**
 * These two values feed the ConnectionPool below, which keeps at most 5 idle connections and
 * closes each after 5 minutes unused; the minutes unit is set only at that call site.
 */
val MAX_IDLE_CONNECTIONS = 5
val KEEP_ALIVE_DURATION = 5L
private const val CONNECT_TIMEOUT = 30L
private const val READ_TIMEOUT = 30L
private const val WRITE_TIMEOUT = 30L

val networkModule = module {
    single { provideOkHttpClient(get()) }
    single { provideRetrofit(get()) }
    // Koin builds this lazily when provideOkHttpClient calls get(), so declaring it later is fine.
    // BASIC logs only the request and response lines, no headers or bodies.
    single { HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC } }
}

private fun provideOkHttpClient(loggingInterceptor: HttpLoggingInterceptor): OkHttpClient {
    val connectionPool = ConnectionPool(
        MAX_IDLE_CONNECTIONS,
        KEEP_ALIVE_DURATION,
        TimeUnit.MINUTES
    )

    return OkHttpClient.Builder().apply {
        connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
        readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
        writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
        connectionPool(connectionPool)
        // OkHttp runs application interceptors in the order they are added, so logging sees each
        // request before CallsServerRedirect does.
        addInterceptor(loggingInterceptor)
        addInterceptor(CallsServerRedirect())
    }.build()
}


private fun provideRetrofit(client: OkHttpClient): Retrofit {

    return Retrofit.Builder()
        .baseUrl(BASE_API_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
        .build()
}
