/*
 * Retrofit service whose only call issues a GET to an absolute URL and returns the raw response
 * body.
 */
package com.ellera.astock.download

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

interface RemoteFileService {

    @GET
    @Headers("Accept-Ranges: bytes", "Connection: keep-alive")
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody

}
