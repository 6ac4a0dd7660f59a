/*
 * Builds one OkHttp client and Retrofit instance from the constructor arguments and exposes typed
 * endpoint interfaces that all share it, with its timeouts, interceptors and Jackson mapper. All
 * setup happens once in init, so a different base URL or different credentials need a new client.
 */
package com.valdeno.listmonk

import com.valdeno.listmonk.api.CampaignsApi
import com.valdeno.listmonk.api.ListsApi
import com.valdeno.listmonk.api.SubscribersApi
import com.valdeno.listmonk.api.TemplatesApi
import com.valdeno.listmonk.api.TransactionalApi
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import java.util.concurrent.TimeUnit

class ListmonkClient(
    baseUrl: String,
    username: String? = null,
    password: String? = null,
    enableLogging: Boolean = false,
    connectTimeoutSeconds: Long = 30,
    readTimeoutSeconds: Long = 30
) {
    private val retrofit: Retrofit

    init {
        val httpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)

        // A header is added only when both values are non-null; passing just one sends every
        // request with no Authorization header.
        if (username != null && password != null) {
            val credentials = "$username:$password"
            httpClientBuilder.addInterceptor(object : okhttp3.Interceptor {
                override fun intercept(chain: okhttp3.Interceptor.Chain): Response {
                    // The value is sent verbatim as "token username:password" with no encoding,
                    // and header() replaces any Authorization value already on the request.
                    val request = chain.request().newBuilder()
                        .header(
                            "Authorization",
                            "token $credentials"
                        )
                        .build()
                    return chain.proceed(request)
                }
            })
        }

        // Logging is added after auth, so the logged request already carries the Authorization
        // header, which is then redacted.
        if (enableLogging) {
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                // BODY logs full request and response bodies, including any subscriber data they
                // carry.
                level = HttpLoggingInterceptor.Level.BODY
                // Keep credentials out of the logs
                redactHeader("Authorization")
            }
            httpClientBuilder.addInterceptor(loggingInterceptor)
        }

        val objectMapper = ObjectMapper().apply {
            registerKotlinModule()
            registerModule(JavaTimeModule())
            // Response fields that the models do not declare are ignored rather than failing
            // deserialization.
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        }

        // baseUrl() throws IllegalArgumentException for an unparseable URL or for one whose path
        // does not end in '/'.
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClientBuilder.build())
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .build()
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so these must stay
     * below init, or retrofit would still be unset when create() is called.
     */
    val subscribersApi: SubscribersApi = retrofit.create(SubscribersApi::class.java)
    val listsApi: ListsApi = retrofit.create(ListsApi::class.java)
    val campaignsApi: CampaignsApi = retrofit.create(CampaignsApi::class.java)
    val transactionalApi: TransactionalApi = retrofit.create(TransactionalApi::class.java)
    val templatesApi: TemplatesApi = retrofit.create(TemplatesApi::class.java)

    /**
     * Creates any other Retrofit interface against the same client and converter; each call builds
     * a new proxy.
     */
    fun <T> createApi(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }
}
