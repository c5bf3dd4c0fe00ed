/*
 * Builds the single Retrofit-generated YoRadioApi used by RestApiRepository when the object is
 * initialised. configRetrofit calls configHttpClient, which calls configLoggingInterceptor, so all
 * three run while service is being set. Response bodies are parsed with Jackson, and calls are
 * returned as RxJava 2 types.
 */
package ru.fenvalin.yoradio.manager.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

object YoRadioApiService {
    private const val SERVER_URL = "https://app.radio-backend.example"
    /**
     * Для включения логов запроса/ответа. Не использовать в продакшене! Открывает все запросы/ответы
     */
    private const val LOG_ENABLE = false

    private const val TIMEOUT_SEC = 60L
    private const val TIMEOUT_READ_SEC = 60L
    /**
     * Writes may take 300 seconds, five times the 60-second connect and read limits.
     */
    private const val TIMEOUT_WRITE_SEC = 300L

    val service: YoRadioApi = configRetrofit().create(YoRadioApi::class.java)

    /**
     * The base URL has no path, and every endpoint path in YoRadioApi starts with "/", so requests
     * resolve from the host root.
     */
    private fun configRetrofit(): Retrofit {
        return Retrofit.Builder()
                .baseUrl(SERVER_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .client(configHttpClient())
                .build()
    }

    private fun configHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_READ_SEC, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_WRITE_SEC, TimeUnit.SECONDS)
                .addInterceptor(configLoggingInterceptor())
                .build()
    }

    private fun configLoggingInterceptor(): HttpLoggingInterceptor {
        val logInterceptor = HttpLoggingInterceptor()
        // The interceptor is always added, but at NONE it logs nothing.
        logInterceptor.level = if (LOG_ENABLE) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }

        return logInterceptor
    }
}
