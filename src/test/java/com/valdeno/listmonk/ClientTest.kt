/*
 * Tests the client's shared plumbing rather than single endpoints: credentials, the base URL
 * check, request logging, createApi, and how await and awaitResponse report failures. failure runs
 * a call that must throw ListmonkException and returns its message, so a test can match its
 * prefix.
 */
package com.valdeno.listmonk

import com.valdeno.listmonk.api.await
import com.valdeno.listmonk.api.awaitResponse
import com.valdeno.listmonk.exceptions.ListmonkException
import com.valdeno.listmonk.models.ApiResponse
import com.valdeno.listmonk.models.ListRequest
import com.valdeno.listmonk.models.ListSubscribers
import com.valdeno.listmonk.models.PagedResult
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import retrofit2.Call
import retrofit2.http.GET
import java.net.ServerSocket
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class ClientTest : StandInTest() {
    /**
     * Declared here, outside the client's own APIs, so the test shows createApi applying the
     * client's base URL and credentials to any interface a caller writes.
     */
    interface ListNames {
        @GET("/api/lists")
        fun lists(): Call<ApiResponse<PagedResult<ListSubscribers>>>
    }

    private suspend fun failure(call: suspend () -> Any) = assertThrows<ListmonkException> { call() }.message!!

    @Test
    fun `credentials go out only when both are given`() = calls {
        newList("News")
        assertEquals(1, client.listsApi.getLists().await().data.total)
        // One client has the wrong token and one has none. The server compares the whole
        // Authorization header with "token admin:secret", so both get 403, which await reports as
        // "Api error (403): " followed by the body.
        for (other in listOf(ListmonkClient(standIn.url, "admin", "wrong"), ListmonkClient(standIn.url, "admin"))) {
            assertTrue(failure { other.listsApi.getLists().await() }.startsWith("Api error (403): "))
        }
    }

    @Test
    fun `a base URL whose path does not end in a slash is refused`() {
        assertThrows<IllegalArgumentException> { ListmonkClient(standIn.url + "api", "admin", "secret") }
    }

    @Test
    fun `logging shows bodies and redacts the Authorization header`() = calls {
        val lines = mutableListOf<String>()
        val logger = Logger.getLogger("okhttp3.OkHttpClient")
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { lines += record.message }
            override fun flush() {}
            override fun close() {}
        }
        logger.addHandler(handler)
        try {
            val logged = ListmonkClient(standIn.url, "admin", "secret", enableLogging = true)
            logged.listsApi.createList(ListRequest("News", "public", "single")).await()
        } finally {
            logger.removeHandler(handler)
        }
        // "██" is how OkHttp's HttpLoggingInterceptor prints a redacted header value. The last
        // assertion checks that the token shows up in no line at all.
        assertTrue("Authorization: ██" in lines)
        // A ListRequest built from three arguments serializes tags as [] and description as "", so
        // the logged request body holds them.
        assertTrue("""{"name":"News","type":"public","optin":"single","tags":[],"description":""}""" in lines)
        assertTrue(lines.any { it.startsWith("""{"data":{"id":1,""") })
        assertFalse(lines.any { "secret" in it })
    }

    @Test
    fun `createApi reaches another endpoint through the same client`() = calls {
        newList("News")
        val names = client.createApi(ListNames::class.java).lists().await().data.results.map { it.name }
        assertEquals(listOf("News"), names)
    }

    @Test
    fun `await returns the body or throws ListmonkException`() = calls {
        assertEquals("News", client.listsApi.getList(newList("News").id).await().data.name)
        assertEquals(404, client.listsApi.getList(9).awaitResponse().code())
        // The server's error body for a missing id is {"message":"list 9 not found"}, and await
        // appends that raw body after the status.
        assertEquals("Api error (404): {\"message\":\"list 9 not found\"}", failure { client.listsApi.getList(9).await() })
        // Binding port 0 and closing the socket at once yields a port that nothing listens on. The
        // connection therefore fails, and await reports a network error rather than an API error.
        val port = ServerSocket(0).use { it.localPort }
        val offline = ListmonkClient("http://127.0.0.1:$port/", "admin", "secret")
        assertTrue(failure { offline.listsApi.getLists().await() }.startsWith("Network error: "))
    }
}
