/*
 * Builds the market service's HTTP client, a new one per call, with a 10 s connect and a 30 s read
 * timeout.
 */
package com.ellera.astock.core.utils

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object OkHttpFactory {
    /** A debug client prints each request's URL. */
    fun create(debug: Boolean): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .apply { if (debug) addInterceptor { chain -> println(chain.request().url); chain.proceed(chain.request()) } }
        .build()
}
