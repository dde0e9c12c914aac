/*
 * Sets up the app-wide Retrofit access to the service host once, when the object is first used.
 * Both Retrofit instances use the same HTTPS base URL and Gson conversion. Each gets its own
 * OkHttpClient from getOkHttpClient, so they share settings but not connections. callService is
 * created from the first instance.
 */
package com.valnevex.high.http.base

import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpManager {
    const val TAG = "HttpManager"
    private const val DOMAIN = "api.service.example"
    private const val TRACK_ADMIN = DOMAIN

    private var retrofit: Retrofit = Retrofit.Builder()
        .client(getOkHttpClient())
        .baseUrl("https://$TRACK_ADMIN/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private var trackRetrofit: Retrofit = Retrofit.Builder()
        .client(getOkHttpClient())
        .baseUrl("https://$TRACK_ADMIN/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val callService: CallService = retrofit.create(CallService::class.java)

    /**
     * Each call builds a new client with 10 second connect, read and write timeouts.
     * RequestInterceptor is added before the logger, so the logger sees the request after
     * RequestInterceptor has handled it. Logging is at BASIC level under the HttpManager tag.
     */
    private fun getOkHttpClient(): OkHttpClient {
        val logging = LoggingInterceptor.Builder()
            .setLevel(Level.BASIC)
            .log(Platform.INFO)
            .request(TAG)
            .response(TAG)
            .build()
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(RequestInterceptor())
        httpClient.addInterceptor(logging)
        httpClient.connectTimeout(10, TimeUnit.SECONDS)
        httpClient.readTimeout(10, TimeUnit.SECONDS)
        httpClient.writeTimeout(10, TimeUnit.SECONDS)
        return httpClient.build()
    }

}
