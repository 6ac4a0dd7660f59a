/*
 * Adds coroutine wrappers to Retrofit Call: awaitResponse runs the blocking execute() on the IO
 * dispatcher, and await builds on it to unwrap the body or throw ListmonkException.
 */
package com.valdeno.listmonk.api

import com.valdeno.listmonk.exceptions.ListmonkException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

/**
 * Extension functions to provide Kotlin coroutine support for Retrofit calls
 */

/**
 * Execute a Retrofit call and return its response as a suspending function
 */
suspend fun <T> Call<T>.awaitResponse(): Response<T> = withContext(Dispatchers.IO) {
    try {
        // A Call can be executed only once, so each await needs a new Call from the API interface.
        this@awaitResponse.execute()
    } catch (e: IOException) {
        throw ListmonkException("Network error: ${e.message}")
    }
}

/**
 * Execute a Retrofit call and return its response body as a suspending function
 * Throws ListmonkException if the request was not successful or body is empty
 */
suspend fun <T> Call<T>.await(): T {
    val response = this.awaitResponse()

    if (response.isSuccessful) {
        // A successful response with no body, such as a 204, also fails here.
        return response.body() ?: throw ListmonkException("Empty response body")
    } else {
        // string() consumes the error body; a 404, for example, yields "Api error (404): "
        // followed by the server's text.
        val errorBody = response.errorBody()?.string() ?: "Unknown error"
        throw ListmonkException("Api error (${response.code()}): $errorBody")
    }
}
